/*
 * Stand-in for the emulator's message transport, in this JVM: an endpoint for each open
 * connection, on its port. The host broadcasts cell broadcast texts on the configured CBS port,
 * as the emulator's message console does.
 */
package com.sun.kvem.io.j2me.sms;

import com.sun.midp.main.Configuration;

import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class DatagramImpl {
    /** The open endpoints. */
    private static final Vector endpoints = new Vector();

    private final String port;
    private final Vector inbox = new Vector();
    private Protocol connection;
    private MessageListener listener;
    /** The message id the listener takes; null takes the port of the connection's URL. */
    private String filter;
    private boolean closed;

    DatagramImpl(Protocol conn, String port) {
        connection = conn;
        this.port = port;
        endpoints.addElement(this);
    }

    /** From now on only messages with that id come here, and each wakes the listener. */
    public synchronized void setMessageListener(Protocol conn, MessageListener l, String filter) {
        connection = conn;
        listener = l;
        this.filter = filter;
    }

    /**
     * The host broadcasts a text with a message id (the port of a "cbs://:port" URL) on the CBS
     * port.
     */
    public static void broadcast(String messageId, String text) {
        String cbsPort = Configuration.getProperty("com.sun.midp.io.j2me.sms.CBSPort");
        Message m = new Text("cbs://:" + messageId, text);
        synchronized (endpoints) {
            for (int i = 0; i < endpoints.size(); i++) {
                DatagramImpl e = (DatagramImpl) endpoints.elementAt(i);
                if (e.port.equals(cbsPort)) {
                    e.deliver(messageId, m);
                }
            }
        }
    }

    private synchronized void deliver(String messageId, Message m) {
        if ((filter != null) ? !filter.equals(messageId)
                : !m.getAddress().equals(connection.protocol() + ":" + connection.url)) {
            return;
        }
        inbox.addElement(m);
        notifyAll();
        final MessageListener l = listener;
        final Protocol conn = connection;
        if (l != null) {
            new Thread() {
                public void run() {
                    l.notifyIncomingMessage(conn);
                }
            }.start();
        }
    }

    synchronized Message receive() throws InterruptedIOException {
        while (inbox.isEmpty()) {
            if (closed) {
                throw new InterruptedIOException("Connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException("Interrupted");
            }
        }
        Message m = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return m;
    }

    void close() {
        endpoints.removeElement(this);
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    /** A received text message. */
    static class Text implements TextMessage {
        private final String address;
        private final String text;
        private final long timestamp = System.currentTimeMillis();

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return new Date(timestamp);
        }

        public String getPayloadText() {
            return text;
        }
    }
}
