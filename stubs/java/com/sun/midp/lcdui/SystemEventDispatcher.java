/*
 * Stand-in for the platform's dispatcher of device system events: it takes the flip events of a
 * phone with an external screen (closing the flip shows the external LCD, opening it the main one)
 * and leaves every other event to the event handler.
 */
package com.sun.midp.lcdui;

import com.sun.kvem.lcdui.ExternalCanvasUtil;

public class SystemEventDispatcher {
    static final int FLIP_CLOSED = 20;
    static final int FLIP_OPENED = 21;

    /** Returns true when the event was taken. */
    public static boolean handleEvent(int type) {
        if (type != FLIP_CLOSED && type != FLIP_OPENED) {
            return false;
        }
        ExternalCanvasUtil.getInstance().setLCD(type == FLIP_OPENED);
        return true;
    }
}
