/*
 * Ordered list of Prompt elements; getPrompts returns the live list itself.
 */
package com.evmero.mdmlibrary.upgrade.objects;

import java.util.ArrayList;
import java.util.List;

public class Prompts {
    private List<Prompt> mPrompts = new ArrayList<Prompt>();

    public List<Prompt> getPrompts() {
        return mPrompts;
    }

    public void addPromptToList(Prompt prompt) {
        mPrompts.add(prompt);
    }
}
