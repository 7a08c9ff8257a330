package com.sun.kvem.io.j2me.mms;

import com.sun.midp.io.j2me.mms.DatagramImpl;
import com.sun.midp.io.j2me.mms.MMSAddress;
import com.sun.midp.io.j2me.mms.MultipartObject;
import com.sun.midp.io.j2me.sms.TransportMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;

/**
 * MMS protocol that passes a copy of each sent and received
 * MM object to native code.
 */
public class Protocol extends com.sun.midp.io.j2me.mms.Protocol {

    /**
     * Native hook that gets a copy of each MM object after it has been
     * sent.
     * @param data the byte array of a correctly formatted MM object
     */
    private static native void send0(byte[] data);

    /**
     * Native hook that gets a copy of each received MM object.
     * @param data the byte array of the received MM object
     */
    private static native void received0(byte[] data);

    /**
     * Send this MMS message.
     * @param dmsg the message to send
     * @exception IOException if an error occurs when sending the message.
     * @exception SecurityException if the caller doesn't have send permission.
     */
    public void send(Message dmsg) throws IOException {
        long start = 0;

        if (dmsg == null) {
            throw new NullPointerException("Null message");
        }

	    // The null check comes first, so a null message raises NullPointerException even on a
	    // closed connection.
	    ensureOpen();

        if (profiling) {
            start = System.currentTimeMillis();
        }

        if (!(dmsg instanceof MultipartObject)) {
            throw new IllegalArgumentException(
                        "Unsupported message type");
        }
        MultipartObject mpo = (MultipartObject) dmsg;

        /*
         * check that all the addresses are valid
         * also make sure that there is only one app-id specified
         * in the message
         */
        Vector allAddresses = new Vector();
        String addresses[] = mpo.getAddresses("to");
        boolean checkedTo = false;
        boolean checkedCC = false;
        int currIndex = 0;
        String parsedAppID = null;

        // Walks the "to", then "cc", then "bcc" addresses in one loop; a null array for any kind
        // is skipped.
        while (true) {
            if ((addresses != null) && (currIndex < addresses.length)) {
                String addr = addresses[currIndex++];
                allAddresses.addElement(addr);
    
                // check that the address is well formed
                MMSAddress parsedAddress = MMSAddress.getParsedMMSAddress(addr);

                // Addresses that cannot be parsed, or that parse with type -1 or 5, are rejected.
                if ((parsedAddress != null) && 
                    ((parsedAddress.type != -1) &&
                    (parsedAddress.type != 5))) {
                    // The first address's app id becomes the reference even if it is null, in
                    // which case the next address's id takes its place. Addresses without an app
                    // id never conflict.
                    if (parsedAppID == null) {
                        parsedAppID = parsedAddress.appId;
                    } else {
                        if ((parsedAddress.appId != null) &&
                            !parsedAppID.equals(parsedAddress.appId)) {
                            throw new IllegalArgumentException(
                                "Only one Application-ID can be specified per message");
                        }
                    }
                } else {
                    throw new IllegalArgumentException(
                        "Invalid MMS address: " + addr);
                }
            } else {
                if (!checkedTo) {
                    checkedTo = true;
                    addresses = mpo.getAddresses("cc");
                    currIndex = 0;
                } else if (!checkedCC) {
                    checkedCC = true;
                    addresses = mpo.getAddresses("bcc");
                    currIndex = 0;
                } else {
                    break;
                }
            }
        }

        // At least one recipient is required across to, cc and bcc together.
        if (allAddresses.size() == 0) {
            throw new IllegalArgumentException(
                "No to, cc, or bcc addresses");
        }

        try {
            // The permission prompt is given every recipient and the segment count.
            midletSuite.checkForPermission(19,
                allAddresses.toString(),
                Integer.toString(numberOfSegments(dmsg)));
        } catch (InterruptedException ie) {
            throw new InterruptedIOException("Interrupted while trying to ask the user permission");
        }

        String messageAppID = mpo.getApplicationID();
        String replyToAppID = null;
        // The transport destination carries only the message's application id, never the recipient
        // addresses, which travel inside the serialized buffer.
        String toAddress = "mms://:";
        if (messageAppID != null) {
            toAddress = toAddress + messageAppID;
        }

        /*
         * If this is not a client only connection, replies go
         * to our application id.
         */
        if ((messageAppID != null) && (host == null)) {
            mpo.setReplyToApplicationID(appID);
            replyToAppID = appID;
        }

        String oldFromAddress = mpo.getAddress();

        // The sender address is replaced only for sending; the old address is restored after the
        // native copy is taken.
        if (mmsimpl instanceof DatagramImpl) {
            // use the device ID as the sender address while sending
            String fromAddress = ((DatagramImpl)mmsimpl).getDeviceID();
            mpo.setFromAddress("mms://" + fromAddress);
        }

        // Serialized before the send time is known, so the transmitted bytes carry the message's
        // previous timestamp.
        byte[] buf = mpo.getAsByteArray();

        long sendTime;
        try {
            sendTime = mmsimpl.send(this, "multipart",
                    toAddress, buf, replyToAppID);
        } catch (IOException e) {
            // a failed send leaves the caller's sender address as it was
            mpo.setFromAddress(oldFromAddress);
            throw e;
        }

        Date oldTimestamp = mpo.getTimestamp();

        // The native hook gets a copy stamped with the transport's send time. The caller's
        // timestamp is then restored, with a missing one restored as 0.
        mpo.setTimeStamp(sendTime);
        send0(mpo.getAsByteArray());
        if (oldTimestamp == null) {
            mpo.setTimeStamp(0);
        } else {
            mpo.setTimeStamp(oldTimestamp.getTime());
        }
        mpo.setFromAddress(oldFromAddress);

        if (profiling) {
            long end = System.currentTimeMillis();
            // Profiling line format: "S,sendTime,start,end,elapsed".
            System.out.println("S," + sendTime + "," + start + "," + end + "," + (end-start));
        }
    }


    /**
     * Receive an MMS message.
     *
     * @return the MMS message.
     * @exception IOException if an I/O error occurs.
     * @exception InterruptedIOException if the connection is closed.
     * @exception SecurityException if the caller doesn't have
     * receive permission.
     */
    public synchronized Message receive() throws IOException {
        long start = 0;

        // A client-only connection (host set) cannot receive at all.
        if (host != null) {
            throw new IOException("Can not receive from client only"
                        + " connection: " + host);
        }

        // The permission check runs before the open check, so a denied caller gets
        // SecurityException even on a closed connection.
        checkReceivePermission();

        if (profiling) {
            start = System.currentTimeMillis();
        }

        try {
            ensureOpen();
        } catch (IOException ioe) {
            // A connection closed before or during receive is reported as an interrupted
            // operation.
            throw new InterruptedIOException("Connection closed during receieve");
        }

        /*
         * Skip messages that are not addressed to this
         * connection's application id.
         */
        while (true) {
            // Messages for other application ids are taken from the transport and discarded, not
            // left for another reader.
            TransportMessage tm = mmsimpl.receive(this);
            String addr = tm.getAddress();

            if ((addr != null) &&
                addr.equals("mms://:" + appID)) {
                byte[] buf = tm.getData();
                MultipartObject msg =
                    MultipartObject.createFromByteArray(buf);
                
                // received0 sees the transport timestamp and raw sender address, before the
                // address fixup below.
                msg.setTimeStamp(tm.getTimeStamp());
                msg.setFromAddress(tm.getSenderAddress());
                received0(msg.getAsByteArray());
                /*
                 * Replace the transport level address with what the
                 * application would expect.
                 */
                String deviceID = "unknown";
                if (mmsimpl instanceof DatagramImpl) {
                    deviceID = ((DatagramImpl)mmsimpl).getDeviceID();
                }
                msg.fixupReceivedMessageAddresses(tm.getSenderAddress(),
                    deviceID);

                if (profiling) {
                    long end = System.currentTimeMillis();
                    // Profiling line format: "R,messageTime,start,end,elapsed".
                    System.out.println("R," + tm.getTimeStamp() + "," + start + "," + end + "," + (end-start));
                }

                return msg;
            }
        }
    }
}
