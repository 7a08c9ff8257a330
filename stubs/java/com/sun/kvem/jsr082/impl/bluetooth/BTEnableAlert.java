/* Stand-in for the platform's alert that makes the device discoverable (bluecove LocalDevice). */
package com.sun.kvem.jsr082.impl.bluetooth;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

public class BTEnableAlert {
    /** Makes the local device generally discoverable. */
    public static void setDeviceDiscoverable() throws BluetoothStateException {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
    }
}
