package com.sun.mmedia;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import static org.junit.Assert.fail;

/** A clip of MPEG-1 bytes as a MIDlet's stream; it keeps the size of each read. */
public class TestClip extends ByteArrayInputStream {
    final Vector reads = new Vector();
    /** If set, runs once after the next read. */
    Runnable afterRead;

    /** A sequence header (size, frame rate code), pictures spread to the last bytes. */
    public TestClip(int width, int height, int rateCode, int pictures, int size) {
        super(new byte[size]);
        // 0x55 never forms 00 00 01, so the only start codes are the ones placed here.
        Arrays.fill(buf, (byte) 0x55);
        // Start code, 12-bit width and height, aspect 1, rate code: 176x144 gives bytes 0B 00 90.
        byte[] seq = {0, 0, 1, (byte) 0xB3, (byte) (width >> 4), (byte) (width << 4 | height >> 8),
                      (byte) height, (byte) (0x10 | rateCode)};
        System.arraycopy(seq, 0, buf, 0, seq.length);
        for (int i = 0; i < pictures; i++) {
            // From the last 4 bytes down to offset 8 or more, past the header; size 1000, 10
            // pictures: 996, 898 ... 107.
            int at = size - 4 - i * (size - 12) / pictures;
            buf[at] = buf[at + 1] = buf[at + 3] = 0;
            buf[at + 2] = 1;
        }
    }

    public synchronized int read(byte[] b, int off, int len) {
        int n = super.read(b, off, len);
        reads.addElement(n);
        Runnable r = afterRead;
        // Cleared first, so the hook runs once even if it reads again.
        afterRead = null;
        if (r != null) {
            r.run();
        }
        return n;
    }

    /** Records a player's events in order. */
    public static class Events implements PlayerListener {
        final Vector names = new Vector();
        private final Vector values = new Vector();

        public synchronized void playerUpdate(Player p, String event, Object data) {
            names.addElement(event);
            values.addElement(data);
            notifyAll();
        }

        /** Waits up to 5 s for the event and takes it off the record; its data. */
        public synchronized Object await(String event) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            int i;
            while ((i = names.indexOf(event)) < 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("no " + event + " event in " + names);
                }
                wait(left);
            }
            // Taken off so the next await for this name finds a later event.
            names.removeElementAt(i);
            return values.remove(i);
        }
    }
}
