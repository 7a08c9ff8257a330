package com.sun.midp.io.j2me.btl2cap;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.bluetooth.ServiceRecordImpl;
import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.impl.bluetooth.BTNotifierBase;
import com.sun.kvem.jsr082.impl.io.JSR082Connection;
import com.sun.kvem.jsr082.impl.io.JSR082Notifier;

import java.io.IOException;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.ServiceRegistrationException;
import javax.bluetooth.UUID;

/**
 * Notifier associated with an L2CAP socket based connection. <br>
 * L2CAPConnectionNotifier objects are returned by 
 * Connector.open(serverURL). They can be used as input for 
 * javax.bluetooth.LocalDevice objects to add a service to SDDB. <br>
 * NOTE : connector URL specification : btl2cap://[host]:[port]<br>
 *  [host] : the address of the remote host comprising of 12 hexadecimal 
 *           characters [0-9a-fA-F]. <br>
 *  [port] : the port number <br>
 */
public class BTL2CAPNotifier extends BTNotifierBase 
     implements L2CAPConnectionNotifier {

    /** this is the psm of the notifier */
    int psm;

    /** the localReceiveMTU value, not used in this class */
    int receiveMTU;

    /** the localTransmitMTU value, not used in this class */
    int transmitMTU;

    /** Flag to indicate whether the debug mode is on */
    private static final boolean DEBUG = false;

    /** inner class name used for debugging */
    private static final String cn = "BTL2CAPNotifier";

    /** cached Class object of this class, used as the close lock */
    static Class btl2capNotifierClass;

    /**
     * Default constructor.
     *
     * @param isSystemUse flag to indicate whether this connection is
     *                    used for system operation
     */
    protected BTL2CAPNotifier(boolean isSystemUse) {
        this.isSystemUse = isSystemUse;
    }


    /**
     * After a notifier has been created with 
     * Connector.open(serverURL) and a service has been advertised in the local 
     * Bluetooth SDDB, acceptAndOpen blocks waiting for a client to connect to 
     * the service specified in the serverURL.<br>
     * 
     * @return a L2CAPConnection, or null if the connection was handed
     *         over to push handling
     * @exception IOException if acceptAndOpen tries to accept a new client 
     *            connection on a closed notifier, or an error occurs 
     *            while waiting on this service record's L2CAPConnection.
     * @exception BluetoothStateException if the local device is not
     *            connectable
     */
    public L2CAPConnection acceptAndOpen() throws IOException {
        JSR082Connection transport = null;
        BTL2CAPConnection conn;

        if (isClosed) {
            throw new IOException("Notifier is closed");
        }

        if (!control.isDeviceConnectable()) {
            throw new BluetoothStateException("Device is not connectable");
        }

        if (!isSystemUse) {
            synchronized (serRecLock) {
                try {
                    // A handle of -1 means the record is not yet in the SDDB; the first accept
                    // assigns a free ID and publishes it, so advertising is deferred until the
                    // service actually accepts.
                    if (serRec.getHandle() == -1) {
                        // The SDDB instance is obtained before getFreeID is called, so the
                        // database exists before an ID is allocated from it.
                        SDDBImpl.getSDDBInstance();
                        serRec.setHandle(SDDBImpl.getFreeID());
                        updateServiceRecord();
                    }

                    // A push record points back to this notifier and is rewritten in the SDDB, so
                    // later lookups of the record find the live notifier.
                    if (serRec.isPush()) {
                        serRec.setNotifier(this);
                        SDDBImpl sddb = SDDBImpl.getSDDBInstance();
                        sddb.updateServiceRecord(serRec);
                    }
                } catch (IllegalArgumentException e) {
                    throw new ServiceRegistrationException(e.getMessage());
                }
            }
        }

        // Loops until a client connection initializes; a transport whose server-side setup throws
        // IOException is closed and another client is awaited, so one failed handshake never ends
        // the accept.
        for (;;) {
            transport = null;

            // This is a blocking call, notifier will return when
            // a connection request from a client arrives.
            transport = notif.acceptAndOpen();

            // In push mode the accepted transport is handed over and the caller gets null instead
            // of a connection, as the method contract states.
            if (isPush) {
                // hand the connection over to push handling
                negotiatePush(transport);
                return null;
            }

            conn = createBTL2CAPConnection();
            try {
                conn.initServerConnection(transport, this, mode, master,
                        authorize, authenticate, encrypt);
                return conn;
            } catch (IOException e) {
                // something failed while the connection was created, try again
                try {
                    transport.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }
    }

    /**
     * Closes this notifier, unregisters it and removes its service
     * record from the local SDDB.
     *
     * @exception IOException if releasing resources or any other I/O 
     *            error occurs
     */
    public void close() throws IOException {
        Class notifierClass;

        // The Class object is cached lazily; every instance then locks the same object, so the
        // isClosed check-and-set is serialized across all notifiers of this class.
        if (btl2capNotifierClass == null) {
            notifierClass = classForName("com.sun.midp.io.j2me.btl2cap." +
                                         "BTL2CAPNotifier");
            btl2capNotifierClass = notifierClass;
        } else {
            notifierClass = btl2capNotifierClass;
        }

        synchronized (notifierClass) {
            /* isClosed may already be 'true' */
            if (isClosed) {
                return;
            }
            isClosed = true;
        }

        // Teardown runs outside the lock, after isClosed is set, so a concurrent close cannot
        // repeat it.
        control.unregisterBTL2CAPNotifier(notif.getServerPort());

        /*
         * does not have a service record if used internally
         */
        if (!isSystemUse) {
            SDDBImpl sddb = SDDBImpl.getSDDBInstance();
            sddb.removeServiceRecord(serRec);
            serRec.removeHandle();
        }

        notif.close();
    }

    /**
     * Creates new instance of BTL2CAPConnection subclass.
     *
     * @return BTL2CAPConnection instance
     */
    protected BTL2CAPConnection createBTL2CAPConnection() {
        return new BTL2CAPConnection();
    }

    /**
     * This is a helper method to init server notifier.
     *
     * @param notif JSR082Notifier instance
     * @param mode mode of the connection
     * @param name name of the service
     * @param master true if the device which creates this connection 
     *        should be master of the piconet, false otherwise
     * @param authorize true if to authorize the connection, false otherwise
     * @param authenticate true if to authenticate the connection, 
     *        false otherwise
     * @param encrypt true if to encrypt the connection, false otherwise
     *
     * @exception IOException if an I/O error occurs
     * @exception BluetoothConnectionException if encryption is requested
     *                        but disabled
     */
    protected void initServerNotifier(JSR082Notifier notif, int mode,
            String name, boolean master, boolean authorize, boolean authenticate,
            boolean encrypt) throws IOException, BluetoothConnectionException {

        initServerNotifier(notif, mode, name, master, authorize, authenticate,
                encrypt, false, null);
    }

    /**
     * This is a helper method to init server notifier.
     *
     * @param notif JSR082Notifier instance
     * @param mode mode of the connection
     * @param name name of the service
     * @param master true if the device which creates this connection 
     *        should be master of the piconet, false otherwise
     * @param authorize true if to authorize the connection, false otherwise
     * @param authenticate true if to authenticate the connection, 
     *        false otherwise
     * @param encrypt true if to encrypt the connection, false otherwise
     * @param isPush true if this connection is used for BT push
     * @param pushFilter filter used for push if isPush is true
     *
     * @exception IOException if an I/O error occurs
     * @exception BluetoothConnectionException if encryption is requested
     *                        but disabled
     */
    protected void initServerNotifier(JSR082Notifier notif, int mode,
            String name, boolean master, boolean authorize, boolean authenticate,
            boolean encrypt, boolean isPush, BTPushFilter pushFilter)
            throws IOException, BluetoothConnectionException {

        this.notif = notif;
        this.mode = mode;
        this.master = master;
        this.authorize = authorize;
        this.authenticate = authenticate;

        // Encryption is checked before any registration; a rejected request leaves the port
        // unregistered and no record created.
        if (!canEncrypt() && encrypt) {
            throw new BluetoothConnectionException(
                    BluetoothConnectionException.UNACCEPTABLE_PARAMS,
                    "Encryption is disabled");
        }
        this.encrypt = encrypt;
        this.isPush = isPush;
        this.pushFilter = pushFilter;

        // Registration happens before the system-use return, so system notifiers are also
        // registered under their PSM and port.
        control.registerBTL2CAPNotifier(psm, notif.getServerPort(), isPush);

        // don't create serRec for system use
        if (isSystemUse) {
            return;
        }

        /*
         * create the service record.
         */
        DataElement serviceList = new DataElement(DataElement.DATSEQ);
        // ServiceClassIDList holds a single UUID, the server's own.
        DataElement uuidDE = new DataElement(DataElement.UUID, serverUUID);
        serviceList.addElement(uuidDE);

        // ProtocolDescriptorList is a sequence of protocol sequences; here one entry: the L2CAP
        // UUID followed by the PSM as a 2-byte unsigned integer.
        DataElement protocolList = new DataElement(DataElement.DATSEQ);
        DataElement protocol = new DataElement(DataElement.DATSEQ);
        protocol.addElement(DE_L2CAP_UUID);
        protocol.addElement(new DataElement(DataElement.U_INT_2, psm));
        protocolList.addElement(protocol);

        int[] attrIDs;
        DataElement[] attrVals;

        // 1: ServiceClassIDList, 4: ProtocolDescriptorList, 256: ServiceName
        if (name == null) {
            attrIDs = new int[]{
                1,
                4,
            };
            attrVals = new DataElement[]{
                serviceList,
                protocolList,
            };
        } else {
            DataElement nameDE = new DataElement(DataElement.STRING, name);
            attrIDs = new int[]{
                1,
                4,
                256,
            };
            attrVals = new DataElement[]{
                serviceList,
                protocolList,
                nameDE,
            };
        }

        serRec = new ServiceRecordImpl(this, attrIDs, attrVals, isPush);

        SDDBImpl sddb = SDDBImpl.getSDDBInstance();

        // If an equal record is already in the SDDB, it is reused when it has no notifier, or when
        // its notifier is a push notifier, in which case this notifier takes it over. A record
        // owned by a non-push notifier is left alone and the new record is kept.
        ServiceRecordImpl tmp = sddb.getServiceRecord(serRec);

        if (tmp != null) {
            if (!tmp.hasNotifier()) {
                serRec = tmp;
            } else {
                // The owning notifier is cast to BTL2CAPNotifier, so a record here is expected to
                // belong to an L2CAP notifier.
                if (((BTL2CAPNotifier)tmp.getNotifier()).isPush) {
                    serRec = tmp;
                    tmp.setNotifier(this);
                }
            }
        }

        /*
         * Keep the ProtocolDescriptorList from the service record; it is
         * used to check later updates of the record.
         */
        protocolListMC = serRec.getAttributeValue(4);

        store();
    }

    /**
     * Retrieves the ServiceRecord that is associated with this notifier.
     *
     * @return ServiceRecord associated with this notifier
     *
     * @exception IllegalArgumentException if the notifier has been closed
     *
     * @see javax.bluetooth.ServiceRecord#populateRecord
     */
    public ServiceRecord getServiceRecord() {
        if (isClosed) {
            throw new IllegalArgumentException("notifier is closed");
        }
        return serRec;
    }

    /**
     * Used to update service record in the local SDDB.
     */
    public void updateServiceRecord() {
        // System-use notifiers have no service record to update.
        if (isSystemUse) {
            return;
        }

        synchronized (serRecLock) {
            // A record not yet given a handle is not in the SDDB; it is published later with its
            // handle by acceptAndOpen.
            if (serRec.getHandle() == -1) {
                return;
            }

            // A copy is validated against the saved ProtocolDescriptorList and written, so a
            // failed check leaves the live record and the SDDB untouched.
            ServiceRecordImpl rec = copyRecord(this, serRec);

            checkRecord(rec, protocolListMC);

            SDDBImpl sddb = SDDBImpl.getSDDBInstance();
            sddb.updateServiceRecord(rec);
            store();

            // Runs inside serRecLock after the SDDB write and store, so overriding code sees the
            // record as it was committed.
            netmonUpdate(rec);
        }
    }

    /**
     * Called after the record is updated in the local SDDB;
     * does nothing by default.
     */
    protected void netmonUpdate(ServiceRecord rec) {
    }

    UUID getServerUUID() {
        return serverUUID;
    }

    /**
     * Returns the <code>Class</code> object associated with the class
     * or interface with the given string name.  Invoking this method is
     * equivalent to:
     * <p><code>
     * Class.forName(className)
     * </code></p>
     *
     * @param      className   the fully qualified name of the desired class.
     * @return     the <code>Class</code> object for the class with the
     *             specified name.
     * @exception  NoClassDefFoundError  if the class could not be found.
     */
    static Class classForName(String className) {
        // ClassNotFoundException is turned into an Error, so callers such as close need not handle
        // a checked exception for a name that is fixed in the code.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
