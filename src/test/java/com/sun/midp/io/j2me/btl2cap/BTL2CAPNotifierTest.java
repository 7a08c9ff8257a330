package com.sun.midp.io.j2me.btl2cap;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.bluetooth.ServiceRecordImpl;
import com.sun.kvem.jsr082.impl.BluetoothMIDlet;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.impl.io.JSR082TCPWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRegistrationException;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class BTL2CAPNotifierTest {
    /**
     * The controller maps each open notifier's PSM to the local TCP port a client connects to, or
     * -1 when none is mapped.
     */
    private static final BluetoothController control = BluetoothController.getInstance();

    @BeforeClass
    public static void boot() throws Exception {
        BluetoothMIDlet.start();
    }

    static BTL2CAPNotifier open(String uuid, String params) throws IOException {
        // params is appended as given, so it must start with ";" or be empty.
        return (BTL2CAPNotifier) Connector.open("btl2cap://localhost:" + uuid + params);
    }

    @Test
    public void serverAdvertisesAcceptsExchangesPacketsAndCloses() throws Exception {
        // The hex of nanoTime gives a UUID unlikely to match a record left by another test.
        String uuid = Long.toHexString(System.nanoTime());
        BTL2CAPNotifier n = open(uuid, ";name=Echo");
        ServiceRecordImpl rec = (ServiceRecordImpl) n.getServiceRecord();
        // Attribute 1 holds the service class list with the full-length UUID built from the
        // string.
        assertEquals("DATSEQ {\nUUID " + new UUID(uuid, false) + "\n}",
                rec.getAttributeValue(1).toString());
        int psm = n.psm;
        // Attribute 4 nests the L2CAP protocol UUID 0x0100 with the notifier's own PSM.
        assertEquals("DATSEQ {\nDATSEQ {\nUUID " + new UUID(0x0100) + "\nU_INT_2 0x"
                + Integer.toHexString(psm) + "\n}\n}", rec.getAttributeValue(4).toString());
        assertEquals("Echo", rec.getAttributeValue(256).getValue());
        int port = control.getBTL2CAPPort(psm);
        assertTrue(port > 0);

        // acceptAndOpen blocks until a client connects, so it runs on its own thread and the test
        // connects meanwhile.
        FutureTask<L2CAPConnection> accept = new FutureTask<>(n::acceptAndOpen);
        new Thread(accept).start();
        SDDBImpl sddb = SDDBImpl.getSDDBInstance();
        // The record enters the service database only once acceptAndOpen registers it, and it then
        // has a positive handle.
        BluetoothMIDlet.waitFor(() -> sddb.getServiceRecord(rec) != null);
        assertTrue(sddb.getServiceRecord(rec).getHandle() > 0);

        // Element 0 is the client's input stream and element 1 its output stream.
        Object[] client = JSR082TCPWrapper.getSocketStreams(null, port);
        DataOutputStream out = new DataOutputStream((OutputStream) client[1]);
        // Each packet is sent as a 2-byte length followed by that many bytes, here 5 and "hello".
        out.writeShort(5);
        out.write("hello".getBytes());
        // The 5 s limit fails the test instead of hanging if the connection never arrives.
        L2CAPConnection conn = accept.get(5, TimeUnit.SECONDS);
        byte[] buf = new byte[16];
        // receive returns the payload length, 5, without the length prefix.
        assertEquals("hello", new String(buf, 0, conn.receive(buf)));
        conn.send("world".getBytes());
        DataInputStream in = new DataInputStream((InputStream) client[0]);
        assertEquals(5, in.readUnsignedShort());
        assertEquals("world", new String(in.readNBytes(5)));
        conn.close();

        // After close the port is unmapped, the record removed, and both accepting and reading the
        // record throw.
        n.close();
        assertEquals(-1, control.getBTL2CAPPort(psm));
        assertNull(sddb.getServiceRecord(rec));
        assertThrows(IOException.class, () -> n.acceptAndOpen());
        assertThrows(IllegalArgumentException.class, () -> n.getServiceRecord());
    }

    @Test
    public void encryptionNeedsTheDeviceAndANameIsOptional() throws Exception {
        // Taken before the refused open, so the check below shows that open left no port mapped
        // for this PSM.
        int psm = control.getFreePSM();
        System.setProperty("com.sun.kvem.bluetooth.encrypt", "false");
        try {
            BluetoothConnectionException e = assertThrows(BluetoothConnectionException.class,
                    () -> open("1234", ";encrypt=true"));
            assertEquals(BluetoothConnectionException.UNACCEPTABLE_PARAMS, e.getStatus());
            assertEquals(-1, control.getBTL2CAPPort(psm));
        } finally {
            System.clearProperty("com.sun.kvem.bluetooth.encrypt");
        }
        BTL2CAPNotifier n = open("1234", ";encrypt=true");
        // Without a name parameter, the record has no attribute 256.
        assertNull(n.getServiceRecord().getAttributeValue(256));
        n.close();
    }

    /**
     * The timeout fails the test if acceptAndOpen blocks instead of refusing the record.
     */
    @Test(timeout = 10000)
    public void recordWithAChangedProtocolListIsNotRegistered() throws Exception {
        BTL2CAPNotifier n = open("5678", "");
        // Replacing the protocol list with an empty sequence makes registration fail before any
        // client is awaited.
        n.getServiceRecord().setAttributeValue(4, new DataElement(DataElement.DATSEQ));
        assertThrows(ServiceRegistrationException.class, () -> n.acceptAndOpen());
        assertNull(SDDBImpl.getSDDBInstance().getServiceRecord(
                (ServiceRecordImpl) n.getServiceRecord()));
        n.close();
    }
}
