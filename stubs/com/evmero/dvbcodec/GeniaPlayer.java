/* Stand-in for the renderer's software player (com.evmero.dvbcodec.GeniaPlayer): it decodes
 * nothing, it only hands out pipe handles for the tuner to play into. */
package com.evmero.dvbcodec;

import java.util.concurrent.atomic.AtomicInteger;

public class GeniaPlayer {
    private static final AtomicInteger sHandles = new AtomicInteger();

    /** start 1 opens a pipe and gives its handle; 0 closes the player and gives 0. */
    public static int ChangeChannel(int start, int isRadio) {
        return start == 1 ? sHandles.incrementAndGet() : 0;
    }
}
