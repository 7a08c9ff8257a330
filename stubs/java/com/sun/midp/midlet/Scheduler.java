/* Stand-in for the MIDP platform's scheduler: the active MIDlet is the one MicroEmulator runs, the
 * suite is the one the host started it from. */
package com.sun.midp.midlet;

import com.sun.midp.content.MugletRegistry;
import com.sun.midp.content.MugletSuite;
import com.sun.midp.midletsuite.Installer;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class Scheduler {
    private static final Scheduler scheduler = new Scheduler();
    private MIDletSuite midletSuite;

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public MIDlet getActiveMIDlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public MIDletSuite getMIDletSuite() {
        return midletSuite;
    }

    /** Called by the host when it starts a MIDlet of this suite. */
    public void setMIDletSuite(MIDletSuite suite) {
        midletSuite = suite;
    }

    /** Schedules the muglet to run after the current MIDlet exits. */
    public void setMuglet(MugletSuite muglet, Installer installer) {
        MugletRegistry.getInstance().scheduleNextMugletSuite(muglet);
    }
}
