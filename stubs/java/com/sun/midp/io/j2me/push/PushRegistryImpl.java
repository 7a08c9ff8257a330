/*
 * Stand-in for the platform's push registry, for the Bluetooth URLs (btl2cap, btspp, btgoep): each
 * registration gets a descriptor and a JSR082PushRegistry listener on its own thread, which tells
 * the device when a client connects.
 */
package com.sun.midp.io.j2me.push;

import com.sun.kvem.jsr082.impl.JSR082PushRegistry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushRegistryImpl implements PushRegistryDelegate, Implementation {
    /** Connection URL -> {descriptor, MIDlet, filter}. */
    private final Hashtable registrations = new Hashtable();
    private int lastDescriptor;

    public synchronized void registerConnection(String connection, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        // The MIDlet is not checked; PushRegistry.registerConnection throws ClassNotFoundException
        // for a class not in the suite.
        if (!connection.matches("(btl2cap|btspp|btgoep):.*")) {
            throw new ConnectionNotFoundException("No push for " + connection);
        }
        if (!JSR082PushRegistry.checkConnectionString(connection)
                || !JSR082PushRegistry.checkFilterString(filter)) {
            throw new IllegalArgumentException(connection + " " + filter);
        }
        JSR082PushRegistry listener = new JSR082PushRegistry(connection, filter);
        listener.setFileDescriptor(++lastDescriptor);
        registrations.put(connection, new Object[] {new Integer(lastDescriptor), midlet, filter});
        new Thread(listener).start();
    }

    /** Closes the registration's listener, keeping the others'. */
    public synchronized boolean unregisterConnection(String connection) {
        if (registrations.remove(connection) == null) {
            return false;
        }
        Vector keep = new Vector();
        for (Enumeration e = registrations.elements(); e.hasMoreElements();) {
            keep.addElement(((Object[]) e.nextElement())[0]);
        }
        JSR082PushRegistry.killListener(keep);
        return true;
    }

    /**
     * The registered connections. None has input waiting: the push hand-over closes a client's
     * connection once the device is told (BTNotifierBase.negotiatePush).
     */
    public synchronized String[] listConnections(boolean available) {
        String[] list = new String[available ? 0 : registrations.size()];
        Enumeration e = registrations.keys();
        for (int i = 0; i < list.length; i++) {
            list[i] = (String) e.nextElement();
        }
        return list;
    }

    public synchronized String getMIDlet(String connection) {
        return (String) field(connection, 1);
    }

    public synchronized String getFilter(String connection) {
        return (String) field(connection, 2);
    }

    /** Alarms are not served here. */
    public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException("No alarms");
    }

    private Object field(String connection, int i) {
        Object[] r = (Object[]) registrations.get(connection);
        return r == null ? null : r[i];
    }
}
