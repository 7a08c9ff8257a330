/*
 * Stand-in for the MIDP MMS protocol (JSR 205) that the emulator's MMS protocol extends: opens
 * "//:appid" (a server connection) or "//device:appid" (a client connection) on the in-JVM
 * transport DatagramImpl; send and receive are the subclass's.
 */
package com.sun.midp.io.j2me.mms;

import com.sun.midp.main.Configuration;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public abstract class Protocol implements MessageConnection {
    /** The largest message that fits one segment: the MMS content class limit. */
    private static final int MAX_SIZE = 300 * 1024;

    /** Prints send and receive times when the configuration asks for it. */
    protected boolean profiling =
        "true".equals(Configuration.getProperty("com.sun.midp.io.j2me.mms.profiling"));
    protected MIDletSuite midletSuite;
    /** The device of a client connection; null for a server connection. */
    protected String host;
    protected String appID;
    protected DatagramImpl mmsimpl = new DatagramImpl();
    private boolean open;

    /**
     * Opens the connection, as Connector does with the URL after "mms:".
     * @exception IllegalArgumentException if the URL is not a valid MMS address
     */
    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        MMSAddress a = MMSAddress.getParsedMMSAddress("mms:" + name);
        if (a == null || a.type == MMSAddress.INVALID) {
            throw new IllegalArgumentException("Invalid MMS connection: " + name);
        }
        if (a.type != MMSAddress.APP_ID) {
            host = a.device;
        }
        appID = a.appId;
        midletSuite = Scheduler.getScheduler().getMIDletSuite();
        open = true;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, (host == null) ? null
            : "mms://" + host + ((appID == null) ? "" : ":" + appID));
    }

    /** @param address the "to" address, or null */
    public Message newMessage(String type, String address) {
        if (!MULTIPART_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        MultipartObject m = new MultipartObject();
        if (address != null) {
            m.addAddress("to", address);
        }
        return m;
    }

    /** @return 1 when the message fits one MMS, else 0 */
    public int numberOfSegments(Message msg) {
        try {
            return (((MultipartObject) msg).getAsByteArray().length <= MAX_SIZE) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        ensureOpen();
        if (host != null) {
            throw new IOException("Client only connection: " + host);
        }
        checkReceivePermission();
        mmsimpl.setMessageListener(this, l);
    }

    protected void ensureOpen() throws IOException {
        if (!open) {
            throw new IOException("Connection closed");
        }
    }

    protected void checkReceivePermission() throws InterruptedIOException {
        try {
            midletSuite.checkForPermission(20, "mms:receive");
        } catch (InterruptedException ie) {
            throw new InterruptedIOException("Interrupted while trying to ask the user permission");
        }
    }

    public void close() {
        open = false;
        mmsimpl.wakeUp();
    }
}
