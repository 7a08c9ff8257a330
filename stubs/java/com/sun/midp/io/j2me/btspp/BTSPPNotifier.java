/*
 * Stand-in for the platform's serial port (RFCOMM) server notifier over the TCP transport: it
 * advertises its UUID, RFCOMM channel (and OBEX for btgoep) and name, and accepts stream
 * connections, handing them over to push handling when it is a push notifier.
 */
package com.sun.midp.io.j2me.btspp;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.bluetooth.ServiceRecordImpl;
import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.impl.bluetooth.BTNotifierBase;
import com.sun.kvem.jsr082.impl.io.JSR082Connection;
import com.sun.kvem.jsr082.impl.io.JSR082Notifier;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BTSPPNotifier extends BTNotifierBase implements StreamConnectionNotifier {
    private static final DataElement DE_RFCOMM_UUID =
        new DataElement(DataElement.UUID, new UUID(0x0003));
    private static final DataElement DE_OBEX_UUID =
        new DataElement(DataElement.UUID, new UUID(0x0008));

    BTSPPNotifier(UUID uuid, JSR082Notifier notif, int channel, String name, boolean isPush,
            BTPushFilter pushFilter, boolean obex) {
        this.serverUUID = uuid;
        this.notif = notif;
        this.isPush = isPush;
        this.pushFilter = pushFilter;
        control.registerBTSPPNotifier(channel, notif.getServerPort(), isPush);

        DataElement serviceList = new DataElement(DataElement.DATSEQ);
        serviceList.addElement(new DataElement(DataElement.UUID, uuid));
        DataElement l2cap = new DataElement(DataElement.DATSEQ);
        l2cap.addElement(DE_L2CAP_UUID);
        DataElement rfcomm = new DataElement(DataElement.DATSEQ);
        rfcomm.addElement(DE_RFCOMM_UUID);
        rfcomm.addElement(new DataElement(DataElement.U_INT_1, channel));
        DataElement protocolList = new DataElement(DataElement.DATSEQ);
        protocolList.addElement(l2cap);
        protocolList.addElement(rfcomm);
        if (obex) {
            DataElement obexDE = new DataElement(DataElement.DATSEQ);
            obexDE.addElement(DE_OBEX_UUID);
            protocolList.addElement(obexDE);
        }
        if (name == null) {
            serRec = new ServiceRecordImpl(this, new int[] {1, 4},
                    new DataElement[] {serviceList, protocolList}, isPush);
        } else {
            serRec = new ServiceRecordImpl(this, new int[] {1, 4, 256},
                    new DataElement[] {serviceList, protocolList,
                        new DataElement(DataElement.STRING, name)}, isPush);
        }
        protocolListMC = protocolList;
    }

    /**
     * Puts the record into the SDDB on the first call, then waits for a client. Returns null
     * when the connection was handed over to push handling.
     */
    public StreamConnection acceptAndOpen() throws IOException {
        if (isClosed) {
            throw new IOException("Notifier is closed");
        }
        if (!control.isDeviceConnectable()) {
            throw new BluetoothStateException("Device is not connectable");
        }
        synchronized (serRecLock) {
            if (serRec.getHandle() == -1) {
                serRec.setHandle(SDDBImpl.getFreeID());
                SDDBImpl.getSDDBInstance().updateServiceRecord(serRec);
                store();
            }
        }
        JSR082Connection transport = notif.acceptAndOpen();
        if (isPush) {
            negotiatePush(transport);
            return null;
        }
        return transport;
    }

    /** Unregisters the channel, removes the record from the SDDB and stops listening. */
    public void close() throws IOException {
        synchronized (this) {
            if (isClosed) {
                return;
            }
            isClosed = true;
        }
        control.unregisterBTSPPNotifier(notif.getServerPort());
        SDDBImpl.getSDDBInstance().removeServiceRecord(serRec);
        serRec.removeHandle();
        notif.close();
    }
}
