package com.sun.kvem.system;

import com.sprintpcs.util.SystemEventListener;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertTrue;

/** Test MIDlet: shows a home screen and records the system events it is told of. */
public class ListenerMIDlet extends MIDlet implements SystemEventListener {
    public final Form home = new Form("Home");
    public final Vector events = new Vector();

    /** Boots the device with this MIDlet and waits until its home screen shows. */
    public static ListenerMIDlet start() throws Exception {
        ListenerMIDlet m = (ListenerMIDlet) device.Boot.start(ListenerMIDlet.class.getName());
        waitFor(() -> Display.getDisplay(m).getCurrent() == m.home);
        return m;
    }

    /**
     * Polls every 25 ms, at most 200 times (about 5 s), then asserts the condition, so a timeout
     * fails the test instead of returning quietly.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    protected void startApp() {
        // Registers before showing home, so once start() sees the home screen every later system
        // event is recorded.
        SystemImpl.getSystemImplObj().addSystemListener(this);
        Display.getDisplay(this).setCurrent(home);
    }

    public void systemEvent(String name, String value) {
        events.addElement(name + "=" + value);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
