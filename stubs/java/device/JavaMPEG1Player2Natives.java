/*
 * Stand-in for the emulator's native MPEG-1 player (JavaMPEG1Player2's natives); it renders
 * nothing. It reads the media the player sends over a loopback socket, takes size and frame rate
 * from the sequence header, counts pictures for the duration, and runs a clock that writes the
 * 12-byte events (int code, long media time in microseconds) back on the same socket.
 */
package device;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class JavaMPEG1Player2Natives {
    /** Playback rates (milli-percent) supported: a quarter to four times. */
    private static final int MIN_RATE = 25000;
    private static final int MAX_RATE = 400000;

    /** Frame rates of the sequence header's codes 1..8, as numerator / denominator. */
    private static final int[] RATE_NUM = {0, 24000, 24, 25, 30000, 30, 50, 60000, 60};
    private static final int[] RATE_DEN = {1, 1001, 1, 1, 1001, 1, 1, 1001, 1};

    /** A pause in the data that ends the clip once nRealize waits. */
    private static final int QUIET_MS = 200;

    private static ServerSocket server;
    private static final Hashtable clips = new Hashtable();

    /** A player's clip and settings; its thread reads the media, then runs the clock. */
    static class Clip extends Thread {
        Socket socket;
        DataOutputStream events;
        long expected, received;
        int bufSize;
        volatile boolean realizing;
        boolean done, closed;

        int window = -1, header, headerLeft, width, height, rateCode, pictures;
        boolean realized;

        /** Clock: media time base at nanoTime baseWall, advancing while running. */
        boolean running;
        long base, baseWall;
        long stopTime = Long.MAX_VALUE;
        int rate = 100000;

        int level = 100;
        boolean muted, visible;
        int[] bounds;

        Clip() {
            setDaemon(true);
        }

        /** Reads the media to its length, its end or (once nRealize waits) a pause; then clocks. */
        public void run() {
            byte[] buf = new byte[bufSize];
            try {
                InputStream in = socket.getInputStream();
                socket.setSoTimeout(QUIET_MS);
                while (received < expected) {
                    int n;
                    try {
                        n = in.read(buf, 0, (int) Math.min(buf.length, expected - received));
                    } catch (SocketTimeoutException e) {
                        n = realizing ? -1 : 0;
                    }
                    if (n == -1) {
                        break;
                    }
                    parse(buf, n);
                    received += n;
                }
            } catch (IOException e) {
                closed = true;
            }
            synchronized (this) {
                done = true;
                notifyAll();
                try {
                    while (!closed) {
                        tick();
                    }
                } catch (Exception e) {
                    // the player has closed the channel
                }
            }
        }

        /** Waits for a start, the stop time or the end; writes the event of either. */
        private void tick() throws Exception {
            if (!running) {
                wait();
                return;
            }
            long end = limit();
            long now = mediaTime();
            if (now < end) {
                wait((end - now) * 100000 / rate / 1000 + 1);
                return;
            }
            running = false;
            rebase(end);
            boolean atStop = stopTime <= timeOf(pictures);
            if (atStop) {
                stopTime = Long.MAX_VALUE;
            }
            events.writeInt(atStop ? -2 : -1);
            events.writeLong(end);
            events.flush();
        }

        /** Scans for the first sequence header (0x000001B3) and counts pictures (0x00000100). */
        private void parse(byte[] buf, int n) {
            for (int i = 0; i < n; i++) {
                int b = buf[i] & 0xff;
                if (headerLeft > 0) {
                    header = (header << 8) | b;
                    if (--headerLeft == 0) {
                        width = header >>> 20;
                        height = (header >>> 8) & 0xfff;
                        rateCode = header & 0xf;
                    }
                }
                window = (window << 8) | b;
                if (window == 0x1B3 && width == 0 && headerLeft == 0) {
                    headerLeft = 4;
                } else if (window == 0x100) {
                    pictures++;
                }
            }
        }

        /** Frame start, rounded up so frameAt maps it back. */
        long timeOf(long frame) {
            return (frame * 1000000L * RATE_DEN[rateCode] + RATE_NUM[rateCode] - 1) / RATE_NUM[rateCode];
        }

        int frameAt(long time) {
            return (int) Math.min(time * RATE_NUM[rateCode] / (1000000L * RATE_DEN[rateCode]), lastFrame());
        }

        int lastFrame() {
            return Math.max(pictures - 1, 0);
        }

        /** Where the running clock halts: the stop time or the end. */
        long limit() {
            return Math.max(base, Math.min(stopTime, timeOf(pictures)));
        }

        synchronized long mediaTime() {
            long now = base + (System.nanoTime() - baseWall) / 1000 * rate / 100000;
            return running ? Math.min(limit(), now) : base;
        }

        synchronized void pause() {
            long now = mediaTime();
            running = false;
            rebase(now);
        }

        synchronized long rebase(long time) {
            base = time;
            baseWall = System.nanoTime();
            notifyAll();
            return time;
        }
    }

    /** The player's clip; a new one for a new player. */
    private static synchronized Clip clip(int instance) {
        Clip c = (Clip) clips.get(Integer.valueOf(instance));
        if (c == null) {
            c = new Clip();
            clips.put(Integer.valueOf(instance), c);
        }
        return c;
    }

    private static Clip realized(int instance) {
        Clip c = clip(instance);
        return c.realized ? c : null;
    }

    /** Opens the loopback listening socket if needed; its port, or -1. */
    public static synchronized int nGetPort() {
        try {
            if (server == null) {
                server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            }
            return server.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized boolean nClosePort() {
        try {
            if (server != null) {
                server.close();
            }
            server = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A new clip of len bytes (Long.MAX_VALUE: unknown) for the next connection. */
    public static synchronized boolean nOpen(int instance, String type, long len, int bufSize) {
        if (server == null) {
            return false;
        }
        nClose(instance);
        Clip c = clip(instance);
        c.expected = len;
        c.bufSize = bufSize;
        return true;
    }

    /** Accepts the player's connection and starts reading the media from it. */
    public static synchronized boolean nInit(int instance) {
        Clip c = clip(instance);
        if (server == null || c.bufSize == 0) {
            return false;
        }
        try {
            server.setSoTimeout(5000);
            c.socket = server.accept();
            c.events = new DataOutputStream(new BufferedOutputStream(c.socket.getOutputStream()));
        } catch (IOException e) {
            return false;
        }
        c.start();
        return true;
    }

    /** Waits for the clip written (all, or until a pause); true if it has a sequence header. */
    public static boolean nRealize(int instance) {
        Clip c = clip(instance);
        synchronized (c) {
            c.realizing = true;
            try {
                while (c.socket != null && !c.done) {
                    c.wait();
                }
            } catch (InterruptedException e) {
                return false;
            }
            c.realized = c.width > 0 && c.rateCode >= 1 && c.rateCode <= 8;
            return c.realized;
        }
    }

    public static boolean nPrefetch(int instance) {
        return realized(instance) != null;
    }

    /** Runs the clock from the current media time; a clip at its end starts over. */
    public static boolean nStart(int instance) {
        Clip c = realized(instance);
        if (c == null) {
            return false;
        }
        synchronized (c) {
            if (!c.running) {
                c.rebase(c.base >= c.timeOf(c.pictures) ? 0 : c.base);
                c.running = true;
            }
        }
        return true;
    }

    public static boolean nStop(int instance) {
        clip(instance).pause();
        return true;
    }

    public static boolean nDeallocate(int instance) {
        return nStop(instance);
    }

    public static boolean nClose(int instance) {
        Clip c = (Clip) clips.remove(Integer.valueOf(instance));
        if (c == null) {
            return false;
        }
        synchronized (c) {
            c.closed = true;
            c.pause();
        }
        try {
            if (c.socket != null) {
                c.socket.close();
            }
        } catch (IOException e) {
            // closed already
        }
        return true;
    }

    public static void nSetMute(int instance, boolean mute) {
        clip(instance).muted = mute;
    }

    public static boolean nIsMuted(int instance) {
        return clip(instance).muted;
    }

    public static int nSetLevel(int instance, int level) {
        return clip(instance).level = level;
    }

    public static int nGetLevel(int instance) {
        return clip(instance).level;
    }

    public static boolean nInitDisplayMode(int instance, int mode, String target) {
        return true;
    }

    public static void nSetVisible(int instance, boolean visible) {
        clip(instance).visible = visible;
    }

    public static int nGetWidth(int instance) {
        return clip(instance).width;
    }

    public static int nGetHeight(int instance) {
        return clip(instance).height;
    }

    public static int nSetBounds(int instance, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
        clip(instance).bounds = new int[] {sx, sy, sw, sh, dx, dy, dw, dh};
        return 0;
    }

    /** Encodes a blank w x h frame (PNG for 1, else JPEG) into snap; its length, or -1. */
    public static int nGetSnapshot(int instance, int w, int h, int encoding, int quality, byte[] snap) {
        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame, encoding == 1 ? "png" : "jpeg", out);
        } catch (IOException e) {
            return -1;
        }
        if (out.size() > snap.length) {
            return -1;
        }
        System.arraycopy(out.toByteArray(), 0, snap, 0, out.size());
        return out.size();
    }

    // MicroEmulator's default device: 176x220 display at (26,44) of its skin, 176x176 canvas at (0,22)

    public static int nGetScreenWidth() {
        return 176;
    }

    public static int nGetScreenHeight() {
        return 176;
    }

    public static int nGetScreenOffsetX() {
        return 26;
    }

    public static int nGetScreenOffsetY() {
        return 66;
    }

    public static int nGetDisplayWidth() {
        return 176;
    }

    public static int nGetDisplayHeight() {
        return 220;
    }

    /** Sets the media time within 0..duration; the time set, or -1. */
    public static long nSetMediaTime(int instance, long now) {
        Clip c = realized(instance);
        return c != null ? c.rebase(Math.max(0, Math.min(now, c.timeOf(c.pictures)))) : -1;
    }

    public static long nGetMediaTime(int instance) {
        Clip c = realized(instance);
        return c != null ? c.mediaTime() : -1;
    }

    /** Goes to the frame, clamped to the first and last; the frame reached, or -1. */
    public static int nSeek(int instance, int frame) {
        Clip c = realized(instance);
        if (c == null) {
            return -1;
        }
        int f = Math.max(0, Math.min(frame, c.lastFrame()));
        c.rebase(c.timeOf(f));
        return f;
    }

    /** Moves n frames from the current one, within the clip; the frames actually skipped. */
    public static int nSkip(int instance, int n) {
        Clip c = realized(instance);
        if (c == null) {
            return -1;
        }
        synchronized (c) {
            int from = c.frameAt(c.mediaTime());
            int to = (int) Math.max(0, Math.min((long) from + n, c.lastFrame()));
            c.rebase(c.timeOf(to));
            return to - from;
        }
    }

    public static long nMapFrameToTime(int instance, int frame) {
        Clip c = realized(instance);
        return c != null && frame < c.pictures ? c.timeOf(frame) : -1;
    }

    public static int nMapTimeToFrame(int instance, long time) {
        Clip c = realized(instance);
        return c != null && time <= c.timeOf(c.pictures) ? c.frameAt(time) : -1;
    }

    public static long nGetDuration(int instance) {
        Clip c = realized(instance);
        return c != null ? c.timeOf(c.pictures) : -1;
    }

    /** Sets the media time at which a running clock stops (Long.MAX_VALUE: none). */
    public static boolean nSetStopTime(int instance, long stopTime) {
        Clip c = clip(instance);
        synchronized (c) {
            long now = c.mediaTime();
            c.stopTime = stopTime;
            c.rebase(now);
        }
        return true;
    }

    /** Sets the rate within the supported range; the rate set. */
    public static int nSetRate(int instance, int millirate) {
        Clip c = clip(instance);
        synchronized (c) {
            long now = c.mediaTime();
            c.rate = Math.max(MIN_RATE, Math.min(millirate, MAX_RATE));
            c.rebase(now);
            return c.rate;
        }
    }

    public static int nGetRate(int instance) {
        return clip(instance).rate;
    }

    public static int nGetMaxRate(int instance) {
        return MAX_RATE;
    }

    public static int nGetMinRate(int instance) {
        return MIN_RATE;
    }
}
