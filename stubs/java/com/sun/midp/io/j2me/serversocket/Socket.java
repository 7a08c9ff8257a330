/* Stand-in for the MIDP platform's server socket connection, over java.net. */
package com.sun.midp.io.j2me.serversocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Not a ServerSocketConnection, so casting it to one fails.
 */
public class Socket implements StreamConnectionNotifier {
    private final ServerSocket server;

    public Socket(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public StreamConnection acceptAndOpen() throws IOException {
        com.sun.midp.io.j2me.socket.Protocol p = new com.sun.midp.io.j2me.socket.Protocol();
        p.open(server.accept());
        return p;
    }

    public int getLocalPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }
}
