package com.sun.kvem.jsr082.impl;

import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertTrue;

/** Test MIDlet: runs while the Bluetooth jobs are tried. */
public class BluetoothMIDlet extends MIDlet {
    public static void start() throws Exception {
        device.Boot.start(BluetoothMIDlet.class.getName());
    }

    /** Polls for up to ten seconds until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 tries of 25 ms make the ten seconds; the assert below fails the test if time ran
        // out.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
