/*
 * Stand-in for the MIDP platform's event handler base: the lock events are handled under, the
 * platform's own system events (suspend and resume the running MIDlet) and the screen change entry
 * point the event queue calls.
 */
package com.sun.midp.lcdui;

import com.sun.midp.midlet.Scheduler;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public abstract class AutomatedEventHandler {
    /** Platform system events. */
    static final int SUSPEND_ALL = 1;
    static final int RESUME_ALL = 2;

    /** Held while an event is handled. */
    protected final Object eventLock = new Object();

    /**
     * Handles a screen change posted for the display.
     *
     * @param parent display that handles the screen change
     * @param d new current screen, null if moving to the background
     */
    abstract void screenChangeEvent(Display parent, Displayable d);

    /**
     * Handles a platform system event; other codes are ignored.
     *
     * @param type the event type
     */
    void systemEvent(int type) {
        MIDletAccess ma =
            MIDletBridge.getMIDletAccess(Scheduler.getScheduler().getActiveMIDlet());
        try {
            if (type == SUSPEND_ALL) {
                ma.pauseApp();
            } else if (type == RESUME_ALL) {
                ma.startApp();
            }
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * Reports a throwable caught while handling an event; the event thread goes on.
     *
     * @param t the throwable
     */
    void handleThrowable(Throwable t) {
        t.printStackTrace();
    }
}
