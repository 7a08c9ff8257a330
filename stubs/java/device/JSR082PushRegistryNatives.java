/*
 * Stand-in for the device's side of Bluetooth push behind JSR082PushRegistry's natives: the device
 * launches the push MIDlet of a registration whose connection arrived (recorded here, in order),
 * and lists the open Bluetooth push connections.
 */
package device;

import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;

import java.util.Vector;

public class JSR082PushRegistryNatives {
    /** The descriptors whose push MIDlet the device launched. */
    public static final Vector launched = new Vector();

    public static void connectionReceived(int fd) {
        launched.addElement(new Integer(fd));
    }

    /** The descriptors of the open push connections, separated by commas. */
    public static String getBluetoothConnections() {
        String[] list = BluetoothController.getInstance().getPushConnections();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            s.append(i == 0 ? "" : ",").append(list[i]);
        }
        return s.toString();
    }
}
