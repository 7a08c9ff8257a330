/*
 * Stand-in for the emulator's Bluetooth controller: Bluetooth runs over TCP on this machine, so it
 * keeps the tables that map an L2CAP PSM or an RFCOMM channel to the TCP port of the notifier
 * serving it (what a client connects to), and the push connections the device lists.
 */
package com.sun.kvem.jsr082.impl.bluetooth;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public class BluetoothController {
    private static final BluetoothController instance = new BluetoothController();

    /** PSM -> TCP port. */
    private final Hashtable psmPorts = new Hashtable();
    /** RFCOMM channel -> TCP port. */
    private final Hashtable channelPorts = new Hashtable();
    private final Vector pushConnections = new Vector();

    public static BluetoothController getInstance() {
        return instance;
    }

    public synchronized void addPushConnection(String descriptor) {
        pushConnections.addElement(descriptor);
    }

    public synchronized void removePushConnection(String descriptor) {
        pushConnections.removeElement(descriptor);
    }

    /** The descriptors of the open push connections, in the order they were added. */
    public synchronized String[] getPushConnections() {
        String[] list = new String[pushConnections.size()];
        pushConnections.copyInto(list);
        return list;
    }

    /** Clients can connect while the Bluetooth radio is on. */
    public boolean isDeviceConnectable() {
        return LocalDevice.isPowerOn();
    }

    /** The lowest valid dynamic PSM (odd, from 0x1001) that no notifier serves. */
    public synchronized int getFreePSM() {
        int psm = 0x1001;
        while (psmPorts.containsKey(new Integer(psm))) {
            psm += 2;
        }
        return psm;
    }

    /** Push notifiers are served like the others: a client connects to the same port. */
    public synchronized void registerBTL2CAPNotifier(int psm, int port, boolean isPush) {
        psmPorts.put(new Integer(psm), new Integer(port));
    }

    public synchronized void unregisterBTL2CAPNotifier(int port) {
        remove(psmPorts, port);
    }

    /** The TCP port of the notifier serving the PSM, or -1 when none does. */
    public synchronized int getBTL2CAPPort(int psm) {
        return get(psmPorts, psm);
    }

    /** The lowest RFCOMM server channel (1 to 30) that no notifier serves. */
    public synchronized int getFreeChannel() throws BluetoothStateException {
        for (int channel = 1; channel <= 30; channel++) {
            if (!channelPorts.containsKey(new Integer(channel))) {
                return channel;
            }
        }
        throw new BluetoothStateException("No free RFCOMM channel");
    }

    public synchronized void registerBTSPPNotifier(int channel, int port, boolean isPush) {
        channelPorts.put(new Integer(channel), new Integer(port));
    }

    public synchronized void unregisterBTSPPNotifier(int port) {
        remove(channelPorts, port);
    }

    /** The TCP port of the notifier serving the RFCOMM channel, or -1 when none does. */
    public synchronized int getBTSPPPort(int channel) {
        return get(channelPorts, channel);
    }

    private static int get(Hashtable ports, int key) {
        Integer port = (Integer) ports.get(new Integer(key));
        return port == null ? -1 : port.intValue();
    }

    private static void remove(Hashtable ports, int port) {
        for (Enumeration e = ports.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (((Integer) ports.get(key)).intValue() == port) {
                ports.remove(key);
            }
        }
    }
}
