package com.sun.mmedia;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import static org.junit.Assert.fail;

/** A clip of MPEG-1 bytes served as a data source; it keeps the size of each read. */
public class TestClip extends DataSource implements SourceStream {
    final byte[] data;
    final Vector reads = new Vector();
    private int pos;
    /** If set, start() counts entered down and waits for release, once. */
    CountDownLatch entered, release;

    /** A sequence header (size, frame rate code), pictures spread to the last bytes. */
    public TestClip(int width, int height, int rateCode, int pictures, int size) {
        data = new byte[size];
        Arrays.fill(data, (byte) 0x55);
        byte[] seq = {0, 0, 1, (byte) 0xB3, (byte) (width >> 4), (byte) (width << 4 | height >> 8),
                      (byte) height, (byte) (0x10 | rateCode)};
        System.arraycopy(seq, 0, data, 0, seq.length);
        for (int i = 0; i < pictures; i++) {
            int at = size - 4 - i * (size - 12) / pictures;
            data[at] = data[at + 1] = data[at + 3] = 0;
            data[at + 2] = 1;
        }
    }

    public String getContentType() {
        return "video/mpeg";
    }

    public void disconnect() {
    }

    public void start() {
        if (release != null) {
            entered.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            release = null;
        }
    }

    public SourceStream[] getStreams() {
        return new SourceStream[] {this};
    }

    public long getContentLength() {
        return data.length;
    }

    public int read(byte[] b, int off, int len) {
        if (pos == data.length) {
            return -1;
        }
        int n = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        reads.addElement(n);
        return n;
    }

    public int getSeekType() {
        return SEEKABLE_TO_START;
    }

    public long seek(long where) {
        pos = (int) where;
        return pos;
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
            names.removeElementAt(i);
            return values.remove(i);
        }
    }
}
