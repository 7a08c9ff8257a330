/*
 * Stand-in for the platform's server side L2CAP connection over the TCP transport: each packet
 * travels as a 2-byte length followed by its bytes, so packet bounds are kept.
 */
package com.sun.midp.io.j2me.btl2cap;

import com.sun.kvem.jsr082.impl.io.JSR082Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

public class BTL2CAPConnection implements L2CAPConnection {
    private JSR082Connection transport;
    private DataInputStream in;
    private DataOutputStream out;
    private int receiveMTU;
    private int transmitMTU;
    private boolean isClosed;

    /**
     * Takes over the accepted transport with the notifier's MTUs. The transport has no link
     * to set up, so the mode and security flags, already applied by the notifier, change nothing.
     */
    void initServerConnection(JSR082Connection transport, BTL2CAPNotifier notifier, int mode,
            boolean master, boolean authorize, boolean authenticate, boolean encrypt)
            throws IOException {
        this.transport = transport;
        in = transport.openDataInputStream();
        out = transport.openDataOutputStream();
        receiveMTU = notifier.receiveMTU;
        transmitMTU = notifier.transmitMTU;
    }

    public int getTransmitMTU() throws IOException {
        ensureOpen();
        return transmitMTU;
    }

    public int getReceiveMTU() throws IOException {
        ensureOpen();
        return receiveMTU;
    }

    /** Sends at most the transmit MTU's first bytes as one packet. */
    public void send(byte[] data) throws IOException {
        ensureOpen();
        int length = Math.min(data.length, transmitMTU);
        out.writeShort(length);
        out.write(data, 0, length);
        out.flush();
    }

    /** Reads one packet; the bytes that do not fit in the buffer are discarded. */
    public int receive(byte[] inBuf) throws IOException {
        ensureOpen();
        int length = in.readUnsignedShort();
        int n = Math.min(length, inBuf.length);
        in.readFully(inBuf, 0, n);
        in.skipBytes(length - n);
        return n;
    }

    public boolean ready() throws IOException {
        ensureOpen();
        // This counts any buffered byte, so receive may still block on a partial packet, unlike
        // L2CAPConnection.ready.
        return in.available() > 0;
    }

    public void close() throws IOException {
        if (!isClosed) {
            isClosed = true;
            transport.close();
        }
    }

    private void ensureOpen() throws IOException {
        if (isClosed) {
            throw new IOException("Connection is closed");
        }
    }
}
