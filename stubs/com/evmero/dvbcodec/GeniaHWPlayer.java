/* Stand-in for the renderer's hardware-decoding player (com.evmero.dvbcodec.GeniaHWPlayer): there
 * is no hardware decoder here, so it is the software player's stand-in. */
package com.evmero.dvbcodec;

public class GeniaHWPlayer {
    /** start 1 opens a pipe and gives its handle; 0 closes the player and gives 0. */
    public static int ChangeChannel(int start, int hw, int isRadio) {
        return GeniaPlayer.ChangeChannel(start, isRadio);
    }
}
