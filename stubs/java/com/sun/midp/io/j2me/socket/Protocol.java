/* Stand-in for the MIDP platform's TCP socket connection, over java.net: "//host:port" connects,
 * "//" or "//:port" listens and returns a server socket. */
package com.sun.midp.io.j2me.socket;

import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public class Protocol implements StreamConnection {
    private java.net.Socket socket;
    private boolean streamsOpened;

    public Connection openPrim(SecurityToken token, String name) throws IOException {
        return openPrim(token, name, 3, false);
    }

    public Connection openPrim(SecurityToken token, String name, int mode, boolean timeouts)
            throws IOException {
        if (!name.startsWith("//")) {
            throw new IllegalArgumentException("Invalid URL: " + name);
        }
        String hostPort = name.substring(2);
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        int port = colon < 0 ? 0 : Integer.parseInt(hostPort.substring(colon + 1));
        if (host.length() == 0) {
            return new com.sun.midp.io.j2me.serversocket.Socket(port);
        }
        open(new java.net.Socket(host, port));
        return this;
    }

    public void open(java.net.Socket s) {
        socket = s;
    }

    public void setSocketOption(byte option, int value) throws SocketException {
        if (option == SocketConnection.DELAY) {
            socket.setTcpNoDelay(value == 0);
        } else if (option == SocketConnection.KEEPALIVE) {
            socket.setKeepAlive(value != 0);
        } else if (option == SocketConnection.LINGER) {
            socket.setSoLinger(value > 0, value);
        } else if (option == SocketConnection.RCVBUF) {
            socket.setReceiveBufferSize(value);
        } else if (option == SocketConnection.SNDBUF) {
            socket.setSendBufferSize(value);
        } else {
            throw new IllegalArgumentException("Unsupported socket option " + option);
        }
    }

    public InputStream openInputStream() throws IOException {
        streamsOpened = true;
        return socket.getInputStream();
    }

    public java.io.DataInputStream openDataInputStream() throws IOException {
        return new java.io.DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        streamsOpened = true;
        return socket.getOutputStream();
    }

    public java.io.DataOutputStream openDataOutputStream() throws IOException {
        return new java.io.DataOutputStream(openOutputStream());
    }

    /** Streams already opened stay usable; closing one of them closes the socket. */
    public void close() throws IOException {
        // Unlike the connection rule, which keeps the connection open until every opened stream is
        // closed, here the first stream closed shuts the shared socket for the other stream too.
        if (!streamsOpened && socket != null) {
            socket.close();
        }
    }
}
