package com.talvavia.tvapp;

import android.app.Fragment;

/**
 * Upgrade page of the settings. Nothing opens it: the settings' upgrade item has no action.
 */
public class UpgradeFragment extends Fragment {
}
