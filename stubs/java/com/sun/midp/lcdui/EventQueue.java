/*
 * Stand-in for the platform's event queue: holds the event handler installed at boot and hands it
 * the events the host (the emulator's window) posts: screen changes and system events.
 */
package com.sun.midp.lcdui;

import com.sun.midp.midlet.Scheduler;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class EventQueue {
    private static AutomatedEventHandler handler;

    /** Installs the platform's event handler. */
    public static void setEventHandler(AutomatedEventHandler h) {
        handler = h;
    }

    public static AutomatedEventHandler getEventHandler() {
        return handler;
    }

    /** The host shows d on the running MIDlet's display (null: to the background). */
    public static void screenChange(Displayable d) {
        handler.screenChangeEvent(
            Display.getDisplay(Scheduler.getScheduler().getActiveMIDlet()), d);
    }

    /** A system event from the host, such as copy, paste or cut. */
    public static void systemEvent(int type) {
        handler.systemEvent(type);
    }
}
