/* Stand-in for the platform's Bluetooth transport connection: the streams of a TCP connection. */
package com.sun.kvem.jsr082.impl.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class JSR082Connection implements StreamConnection {
    private final InputStream in;
    private final OutputStream out;

    public JSR082Connection(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public InputStream openInputStream() {
        return in;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(in);
    }

    public OutputStream openOutputStream() {
        return out;
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(out);
    }

    /**
     * Closes both streams too, unlike the GCF Connection contract, under which closing leaves
     * opened streams usable.
     */
    public void close() throws IOException {
        in.close();
        out.close();
    }
}
