package com.sun.kvem.jsr082.impl.io;

import com.sun.midp.io.j2me.serversocket.Socket;
import com.sun.midp.io.j2me.socket.Protocol;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * Provides stream connections and notifiers over TCP sockets.
 **/
public final class JSR082TCPWrapper {
    /**
     * The flag is final and false, so no debug output is produced from this class.
     */
    private static final boolean DEBUG = false;

    private static final String cn = "JSR082TCPWrapper";

    /** Registered notifier connections. */
    private static Hashtable /* ServerSocket */ notifiers =
            new Hashtable();

    /**
     * Opens a stream connection.
     *
     * @return an array which contains the input stream,
     *         the output stream and <code>null</code>
     */
    public static Object[] getSocketStreams(SecurityToken securityToken, String host, int port) throws IOException {

        Protocol sp = new Protocol();
        StreamConnection conn = (StreamConnection)
            sp.openPrim(securityToken, "//" + host + ":" + port);

        // A DELAY of 0 asks the socket to send small writes at once instead of holding them to
        // batch with later data.
        sp.setSocketOption(SocketConnection.DELAY, 0);
        Object[] res = new Object[3];

        res[0] = conn.openInputStream();
        res[1] = conn.openOutputStream();

        res[2] = null;  // Will be no server socket

        // Closing the connection leaves the streams just opened usable, so the caller owns and
        // closes the streams.
        conn.close();
        return res;
    }

    /**
     * Opens a stream connection to the local host.
     */
    public static Object[] 
            getSocketStreams(SecurityToken securityToken, int port) throws IOException {

        return getSocketStreams(securityToken, "localhost", port);
    }

    /**
     * Creates a notifier with a specified port number
     * to listen for connections on.
     */
    public static int createNotifier(SecurityToken securityToken, int port) throws IOException {
        Protocol sp = new Protocol();
        Socket serverSocket = null;

        // Port 0 opens "//" with no port, so the platform picks a free one.
        if(port == 0) {
            serverSocket = (Socket) sp.openPrim(securityToken, "//");
        } else {
            serverSocket = (Socket) sp.openPrim(securityToken, "//:" + port);
        }

        // The port is read back after opening, so port 0 is replaced by the real one and the map
        // key matches what the caller gets.
        port = serverSocket.getLocalPort();

        notifiers.put(new Integer(port), serverSocket);

        return port;
    }

    /**
     * Accepts a connection on the given notifier
     * and opens input and output streams.
     *
     * @param port notifier's port number
     *
     * @return an array which contains the input stream,
     *         the output stream and <code>null</code>
     */
    public static Object[] acceptAndOpen(int port) throws IOException {
       
        Socket ss = (Socket)
            notifiers.get(new Integer(port));

        // A port that was never registered, or was already closed, fails here instead of inside
        // accept.
        if (ss == null) {
            throw new NullPointerException(
                "Internal error: unregistered notifier: " + port);
        }

        try {
            StreamConnection conn = ss.acceptAndOpen();
            Object[] res = new Object[3];

            res[0] = conn.openInputStream();
            res[1] = conn.openOutputStream();
            res[2] = null;  // No TCP socket.

            conn.close();
            return res;

        } catch (IOException ioe) {
            // Every accept failure is reported as this InterruptedIOException, whatever its cause.
            throw new InterruptedIOException("Notifier is closed");

        }
    }

    /**
     * Has no effect.
     */
    public static void closeConnection(Object socket) throws IOException {
    }

    /**
     * Closes the notifier connection and its socket on the server side.
     */
    public static void closeNotifier(int port) throws IOException {
        Socket ss = (Socket)
            notifiers.remove(new Integer(port));

        // The entry is removed before close, so even if close throws, the port is no longer
        // registered.
        if (ss == null) {
            throw new NullPointerException(
                "Internal error: unregistered notifier: " + port);
        }
        ss.close();
    }
}
