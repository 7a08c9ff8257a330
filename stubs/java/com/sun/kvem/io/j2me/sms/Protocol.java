/*
 * Stand-in for the emulator's SMS protocol that its CBS protocol extends: the open connections,
 * their permissions, and each one's endpoint (smsimpl) on the in-JVM message transport.
 */
package com.sun.kvem.io.j2me.sms;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

public abstract class Protocol implements MessageConnection {
    /** Every open connection of the message protocols. */
    protected static final Vector openconnections = new Vector();
    /** The transport port. */
    protected String port;
    /** The URL the connection was opened with. */
    protected String url;
    protected DatagramImpl smsimpl;
    private MIDletSuite midletSuite;
    private int openPermission;
    private int receivePermission;

    /**
     * Sets the permissions the connection checks.
     * @param token the platform's token: only a trusted class holds one
     * @exception SecurityException if there is no token
     */
    protected void setPermissions(SecurityToken token, int openPermission, int receivePermission) {
        if (token == null) {
            throw new SecurityException("No security token");
        }
        this.openPermission = openPermission;
        this.receivePermission = receivePermission;
    }

    /**
     * Opens an endpoint on the transport port.
     * @param name "//:" and the transport port
     * @param receiveOnly true for a connection that only receives
     */
    protected void openPrimInternal(String name, int mode, boolean timeouts, boolean receiveOnly)
            throws IOException {
        midletSuite = Scheduler.getScheduler().getMIDletSuite();
        checkPermission(openPermission, protocol() + ":" + name);
        smsimpl = new DatagramImpl(this, name.substring(name.indexOf(':') + 1));
        openconnections.addElement(this);
    }

    protected void ensureOpen() throws IOException {
        if (!openconnections.contains(this)) {
            throw new IOException("Connection closed");
        }
    }

    /** Takes the next message for this connection, waiting for one. */
    public Message receive() throws IOException {
        ensureOpen();
        checkPermission(receivePermission, protocol() + ":receive");
        return smsimpl.receive();
    }

    public Message newMessage(String type) {
        return newMessage(type, null);
    }

    /** This transport only receives: it makes no messages to send. */
    public Message newMessage(String type, String address) {
        throw new IllegalArgumentException("Unsupported message type: " + type);
    }

    /** @return 0: nothing is sent on this transport */
    public int numberOfSegments(Message msg) {
        return 0;
    }

    public void close() {
        openconnections.removeElement(this);
        smsimpl.close();
    }

    /** The URL scheme. */
    public abstract String protocol();

    private void checkPermission(int permission, String resource) throws InterruptedIOException {
        try {
            midletSuite.checkForPermission(permission, resource);
        } catch (InterruptedException ie) {
            throw new InterruptedIOException("Interrupted while trying to ask the user permission");
        }
    }
}
