/* Stand-in for the device side of HttpAgent's natives: streams go to the network monitor. */
package device;

import com.sun.kvem.netmon.HttpAgent;

public class HttpAgentNatives {
    public static int newStream0(HttpAgent self, String url, int direction, long groupid) {
        return NetMonitor.newStream(url, direction, groupid);
    }

    public static void write(HttpAgent self, int handle, int b) {
        NetMonitor.write(handle, new byte[] {(byte) b}, 0, 1);
    }

    public static void writeBuff(HttpAgent self, int handle, byte[] buff, int offset, int length) {
        NetMonitor.write(handle, buff, offset, length);
    }

    public static void close(HttpAgent self, int handle) {
        NetMonitor.close(handle);
    }
}
