/*
 * Stand-in for the device's message monitor behind the MMS protocol's natives: it keeps a copy of
 * each MM object the device sent and received, oldest first.
 */
package device;

import java.util.Vector;

public class ProtocolNatives {
    /** The byte arrays of the sent MM objects. */
    public static final Vector sent = new Vector();
    /** The byte arrays of the received MM objects. */
    public static final Vector received = new Vector();

    public static void send0(byte[] data) {
        sent.addElement(data);
    }

    public static void received0(byte[] data) {
        received.addElement(data);
    }
}
