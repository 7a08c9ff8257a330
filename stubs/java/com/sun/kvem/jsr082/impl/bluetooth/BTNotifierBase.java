/*
 * Stand-in for the platform's base of the Bluetooth server notifiers: the state they share, and
 * the push hand-over, encryption setting and service record helpers they call.
 */
package com.sun.kvem.jsr082.impl.bluetooth;

import com.sun.kvem.DeviceConfiguration;
import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.bluetooth.ServiceRecordImpl;
import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.impl.io.JSR082Connection;
import com.sun.kvem.jsr082.impl.io.JSR082Notifier;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

public abstract class BTNotifierBase {
    /** The L2CAP protocol UUID, the first element of an L2CAP protocol descriptor. */
    protected static final DataElement DE_L2CAP_UUID =
        new DataElement(DataElement.UUID, new UUID(0x0100));

    protected boolean isSystemUse;
    protected boolean isClosed;
    protected ServiceRecordImpl serRec;
    protected final Object serRecLock = new Object();
    protected final BluetoothController control = BluetoothController.getInstance();
    protected JSR082Notifier notif;
    protected int mode;
    protected boolean master;
    protected boolean authorize;
    protected boolean authenticate;
    protected boolean encrypt;
    protected boolean isPush;
    protected BTPushFilter pushFilter;
    /** Set by the protocol that opens the notifier, from its URL. */
    public UUID serverUUID;
    /** The ProtocolDescriptorList the record was created with. */
    protected DataElement protocolListMC;

    public abstract void close() throws IOException;

    /** False when the device's Bluetooth settings turn encryption off. */
    protected boolean canEncrypt() {
        return !"false".equals(
                DeviceConfiguration.getProperty("com.sun.kvem.bluetooth.encrypt"));
    }

    /**
     * The client's connection only wakes the push registration: the device launches the MIDlet,
     * which serves clients on a notifier of its own, so this connection is closed.
     */
    protected void negotiatePush(JSR082Connection transport) throws IOException {
        transport.close();
    }

    /** Writes the changed SDDB to the device's storage. */
    protected void store() {
        SDDBImpl.getSDDBInstance().store(false);
    }

    /** A copy of the record with the same handle, owned by the given notifier. */
    protected static ServiceRecordImpl copyRecord(BTNotifierBase notifier,
            ServiceRecordImpl rec) {
        int[] ids = rec.getAttributeIDs();
        DataElement[] values = new DataElement[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = rec.getAttributeValue(ids[i]);
        }
        ServiceRecordImpl copy = new ServiceRecordImpl(notifier, ids, values, rec.isPush());
        copy.setHandle(rec.getHandle());
        return copy;
    }

    /** A record may not change the ProtocolDescriptorList its notifier serves. */
    protected static void checkRecord(ServiceRecordImpl rec, DataElement protocolList) {
        DataElement current = rec.getAttributeValue(4);
        if (current == null || !current.toString().equals(protocolList.toString())) {
            throw new IllegalArgumentException("ProtocolDescriptorList was changed");
        }
    }
}
