/*
 * Stand-in for the platform's OBEX server notifier over an RFCOMM transport notifier (btgoep). It
 * serves push registrations: their accepted transport is handed over to push handling, so no OBEX
 * session runs here and acceptAndOpen returns the transport's answer as it is.
 */
package com.sun.kvem.jsr082.obex;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class ObexTransportNotifier implements SessionNotifier {
    private final StreamConnectionNotifier transport;

    public ObexTransportNotifier(StreamConnectionNotifier transport) {
        this.transport = transport;
    }

    public Connection acceptAndOpen(ServerRequestHandler handler) throws IOException {
        return acceptAndOpen(handler, null);
    }

    public Connection acceptAndOpen(ServerRequestHandler handler, Authenticator auth)
            throws IOException {
        // A null handler is accepted here; SessionNotifier throws NullPointerException for it.
        return transport.acceptAndOpen();
    }

    public void close() throws IOException {
        transport.close();
    }
}
