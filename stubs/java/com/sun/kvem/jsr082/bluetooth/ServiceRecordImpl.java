/*
 * Stand-in for the platform's local service record: the attributes a notifier advertises, its SDDB
 * handle (-1 while it is not in the SDDB), whether it belongs to a push registration and the
 * notifier that serves it.
 */
package com.sun.kvem.jsr082.bluetooth;

import com.sun.kvem.jsr082.impl.bluetooth.BTNotifierBase;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class ServiceRecordImpl implements ServiceRecord {
    private static final UUID L2CAP = new UUID(0x0100);
    private static final UUID RFCOMM = new UUID(0x0003);
    private static final UUID OBEX = new UUID(0x0008);

    private final Hashtable attributes = new Hashtable();
    private final boolean isPush;
    private BTNotifierBase notifier;
    private int handle = -1;
    private int deviceServiceClasses;

    public ServiceRecordImpl(BTNotifierBase notifier, int[] attrIDs, DataElement[] attrValues,
            boolean isPush) {
        this.notifier = notifier;
        this.isPush = isPush;
        for (int i = 0; i < attrIDs.length; i++) {
            attributes.put(new Integer(attrIDs[i]), attrValues[i]);
        }
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void removeHandle() {
        handle = -1;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setNotifier(BTNotifierBase notifier) {
        this.notifier = notifier;
    }

    public boolean hasNotifier() {
        return notifier != null;
    }

    public BTNotifierBase getNotifier() {
        return notifier;
    }

    public DataElement getAttributeValue(int attrID) {
        // A missing or out-of-range ID gives null here; ServiceRecord throws
        // IllegalArgumentException for an ID outside 0 to 0xFFFF.
        return (DataElement) attributes.get(new Integer(attrID));
    }

    /** A local record has no remote host. */
    public RemoteDevice getHostDevice() {
        return null;
    }

    /** The attribute IDs in increasing order. */
    public synchronized int[] getAttributeIDs() {
        int[] ids = new int[attributes.size()];
        int n = 0;
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            int id = ((Integer) e.nextElement()).intValue();
            int i = n++;
            for (; i > 0 && ids[i - 1] > id; i--) {
                ids[i] = ids[i - 1];
            }
            ids[i] = id;
        }
        return ids;
    }

    /** Only records of remote services can be populated. */
    public boolean populateRecord(int[] attrIDs) {
        throw new RuntimeException("Local service record");
    }

    /**
     * The URL that reaches the service from its ProtocolDescriptorList: btl2cap with the PSM,
     * btspp with the RFCOMM channel, btgoep when OBEX runs on it; null for other services.
     */
    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
        // Unlike ServiceRecord, this gives no IllegalArgumentException for an unknown
        // requiredSecurity value.
        DataElement list = getAttributeValue(4);
        if (list == null) {
            return null;
        }
        String scheme = null;
        String number = null;
        for (Enumeration e = (Enumeration) list.getValue(); e.hasMoreElements();) {
            Enumeration p = (Enumeration) ((DataElement) e.nextElement()).getValue();
            Object uuid = ((DataElement) p.nextElement()).getValue();
            if (uuid.equals(L2CAP) && p.hasMoreElements()) {
                scheme = "btl2cap";
                number = Long.toHexString(((DataElement) p.nextElement()).getLong());
            } else if (uuid.equals(RFCOMM)) {
                scheme = "btspp";
                number = Long.toString(((DataElement) p.nextElement()).getLong());
            } else if (uuid.equals(OBEX)) {
                scheme = "btgoep";
            }
        }
        if (scheme == null) {
            return null;
        }
        try {
            return scheme + "://" + LocalDevice.getLocalDevice().getBluetoothAddress() + ":"
                + number + ";authenticate=" + (requiredSecurity != NOAUTHENTICATE_NOENCRYPT)
                + ";encrypt=" + (requiredSecurity == AUTHENTICATE_ENCRYPT)
                + ";master=" + mustBeMaster;
        } catch (BluetoothStateException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setDeviceServiceClasses(int classes) {
        deviceServiceClasses = classes;
    }

    /** Sets or, for a null value, removes an attribute; the record handle (0) is not settable. */
    public synchronized boolean setAttributeValue(int attrID, DataElement attrValue) {
        // Only ID 0 is refused here; ServiceRecord also refuses IDs outside 0 to 0xFFFF.
        if (attrID == 0) {
            throw new IllegalArgumentException("ServiceRecordHandle cannot be set");
        }
        if (attrValue == null) {
            return attributes.remove(new Integer(attrID)) != null;
        }
        attributes.put(new Integer(attrID), attrValue);
        return true;
    }
}
