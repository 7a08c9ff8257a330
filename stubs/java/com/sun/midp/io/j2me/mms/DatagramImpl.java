/*
 * Stand-in for the MMS transport and the message server behind it, a queue per device and
 * application id in this JVM: a sent message is queued, under its application id, for each device
 * its to, cc and bcc addresses name, and a server connection receives from its device's queue for
 * its application id. A listener on that queue is told of each message queued.
 */
package com.sun.midp.io.j2me.mms;

import com.sun.midp.io.j2me.sms.TransportMessage;
import com.sun.midp.main.Configuration;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.MessageListener;

public class DatagramImpl {
    /** The TransportMessage Vector of each "device:appid". */
    private static final Hashtable queues = new Hashtable();
    /** The endpoint with a listener, under its "device:appid". */
    private static final Hashtable listening = new Hashtable();

    private Protocol connection;
    private MessageListener listener;

    /** This device's id (its phone number), from the configuration. */
    public String getDeviceID() {
        return Configuration.getProperty("com.sun.midp.io.j2me.mms.DeviceID");
    }

    /**
     * Sends a message through the server. The reply-to application id travels in the message.
     * @param address the destination, "mms://:" and the message's application id
     * @param data the message, as MultipartObject.getAsByteArray makes it
     * @return the send time
     */
    public long send(Protocol conn, String type, String address, byte[] data,
            String replyToAppID) throws IOException {
        long now = System.currentTimeMillis();
        TransportMessage tm = new TransportMessage(address, data, now, "mms://" + getDeviceID());
        MultipartObject mpo = MultipartObject.createFromByteArray(data);
        synchronized (queues) {
            for (int i = 0; i < MultipartObject.KINDS.length; i++) {
                String[] to = mpo.getAddresses(MultipartObject.KINDS[i]);
                for (int j = 0; to != null && j < to.length; j++) {
                    String key = MMSAddress.getParsedMMSAddress(to[j]).device
                        + address.substring(6);
                    Vector queue = queueOf(key);
                    if (!queue.contains(tm)) {
                        queue.addElement(tm);
                        DatagramImpl e = (DatagramImpl) listening.get(key);
                        if (e != null) {
                            e.notifyListener();
                        }
                    }
                }
            }
            queues.notifyAll();
        }
        return now;
    }

    /**
     * Takes the next message queued for this device and the connection's application id,
     * waiting for one.
     * @exception InterruptedIOException if the connection is closed meanwhile
     */
    public TransportMessage receive(Protocol conn) throws IOException {
        synchronized (queues) {
            Vector queue = queueOf(getDeviceID() + ":" + conn.appID);
            while (queue.isEmpty()) {
                try {
                    conn.ensureOpen();
                    queues.wait();
                } catch (IOException e) {
                    throw new InterruptedIOException("Connection closed");
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("Interrupted");
                }
            }
            TransportMessage tm = (TransportMessage) queue.elementAt(0);
            queue.removeElementAt(0);
            return tm;
        }
    }

    /** From now on the listener is told of each message for the connection; null stops it. */
    public void setMessageListener(Protocol conn, MessageListener l) {
        synchronized (queues) {
            listening.values().remove(this);
            connection = conn;
            listener = l;
            if (l != null) {
                listening.put(getDeviceID() + ":" + conn.appID, this);
            }
        }
    }

    private void notifyListener() {
        final MessageListener l = listener;
        final Protocol conn = connection;
        new Thread() {
            public void run() {
                l.notifyIncomingMessage(conn);
            }
        }.start();
    }

    /** Stops the listener and wakes the receivers: those of a closed connection stop waiting. */
    void wakeUp() {
        synchronized (queues) {
            listening.values().remove(this);
            queues.notifyAll();
        }
    }

    private static Vector queueOf(String deviceID) {
        Vector queue = (Vector) queues.get(deviceID);
        if (queue == null) {
            queue = new Vector();
            queues.put(deviceID, queue);
        }
        return queue;
    }
}
