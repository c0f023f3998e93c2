/* Stand-in for the TV service's event (com.Evtatro.tvservice.DVBEvent) that DVBClient hands to its
 * OnEventListener. */
package com.Evtatro.tvservice;

/**
 * type 2 scan progress (msg "frequency;percent", percent >= 101 when done), 3 channel found
 * (value its index, msg its name), 4 signal (value 0 none, 1 signal), 78 device init progress
 * (value 0..100).
 */
public class DVBEvent {
    public int type;
    public int value;
    public String msg;
}
