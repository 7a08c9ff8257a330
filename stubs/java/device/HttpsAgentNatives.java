/* Stand-in for the device side of HttpsAgent's natives: streams go to the network monitor. */
package device;

import com.sun.kvem.netmon.HttpsAgent;

public class HttpsAgentNatives {
    public static int newStream(HttpsAgent self, String url, int direction, long groupid) {
        return NetMonitor.newStream(url, direction, groupid);
    }

    public static void write(HttpsAgent self, int handle, int b) {
        NetMonitor.write(handle, new byte[] {(byte) b}, 0, 1);
    }

    public static void writeBuff(HttpsAgent self, int handle, byte[] buff, int offset, int length) {
        NetMonitor.write(handle, buff, offset, length);
    }

    public static void close(HttpsAgent self, int handle) {
        NetMonitor.close(handle);
    }
}
