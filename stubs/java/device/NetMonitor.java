/*
 * Stand-in for the emulator's network monitor, shared by the HTTP and HTTPS agents' natives: it
 * keeps every stream under the handle it gave out, with its url, direction, group, the bytes
 * written in order and whether it was closed.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class NetMonitor {
    /** One monitored stream. */
    public static class Stream {
        public final String url;
        public final int direction;
        public final long group;
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public boolean closed;

        Stream(String url, int direction, long group) {
            this.url = url;
            this.direction = direction;
            this.group = group;
        }
    }

    private static final Vector streams = new Vector();

    /** Handles start at 1. */
    static synchronized int newStream(String url, int direction, long group) {
        streams.addElement(new Stream(url, direction, group));
        return streams.size();
    }

    public static synchronized Stream stream(int handle) {
        return (Stream) streams.elementAt(handle - 1);
    }

    static synchronized void write(int handle, byte[] buff, int offset, int length) {
        stream(handle).bytes.write(buff, offset, length);
    }

    static synchronized void close(int handle) {
        stream(handle).closed = true;
    }
}
