/* Stand-in for the platform's Bluetooth server transport: a TCP notifier of JSR082TCPWrapper. */
package com.sun.kvem.jsr082.impl.io;

import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JSR082Notifier {
    private final int port;

    /** Listens on a free port. */
    public JSR082Notifier(SecurityToken token) throws IOException {
        port = JSR082TCPWrapper.createNotifier(token, 0);
    }

    /** Waits for a client and returns the connection to it. */
    public JSR082Connection acceptAndOpen() throws IOException {
        Object[] streams = JSR082TCPWrapper.acceptAndOpen(port);
        return new JSR082Connection((InputStream) streams[0], (OutputStream) streams[1]);
    }

    public int getServerPort() {
        return port;
    }

    public void close() throws IOException {
        JSR082TCPWrapper.closeNotifier(port);
    }
}
