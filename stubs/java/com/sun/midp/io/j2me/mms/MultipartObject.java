/*
 * Stand-in for the MIDP MMS message (JSR 205): its to, cc and bcc addresses, from address, reply-to
 * application id, timestamp and parts, serialized to and read back from this stand-in's own byte
 * format.
 */
package com.sun.midp.io.j2me.mms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public class MultipartObject implements MultipartMessage {
    static final String[] KINDS = {"to", "cc", "bcc"};

    /** The address Vector of each kind. */
    private final Hashtable addresses = new Hashtable();
    private String fromAddress;
    private String replyToAppID;
    /** 0 when the message has no time. */
    private long timestamp;
    private final Vector parts = new Vector();

    public MultipartObject() {
        for (int i = 0; i < KINDS.length; i++) {
            addresses.put(KINDS[i], new Vector());
        }
    }

    /**
     * Unlike JSR 205, which throws IllegalArgumentException for a type other than to, cc or bcc or
     * for an invalid address, this stub checks neither: an unknown type fails with
     * NullPointerException because it has no Vector, and any address is appended and gives true.
     */
    public boolean addAddress(String type, String address) {
        ((Vector) addresses.get(type)).addElement(address);
        return true;
    }

    public String[] getAddresses(String type) {
        Vector v = (Vector) addresses.get(type);
        if (v.isEmpty()) {
            return null;
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * JSR 205 rejects a null part or a part whose content ID is already in use, but this stub
     * appends any part unchecked.
     */
    public void addMessagePart(MessagePart part) {
        parts.addElement(part);
    }

    public MessagePart[] getMessageParts() {
        if (parts.isEmpty()) {
            return null;
        }
        MessagePart[] a = new MessagePart[parts.size()];
        parts.copyInto(a);
        return a;
    }

    /** The first application id among the to, cc and bcc addresses, or null. */
    public String getApplicationID() {
        for (int i = 0; i < KINDS.length; i++) {
            Vector v = (Vector) addresses.get(KINDS[i]);
            for (int j = 0; j < v.size(); j++) {
                MMSAddress a = MMSAddress.getParsedMMSAddress((String) v.elementAt(j));
                if (a != null && a.appId != null) {
                    return a.appId;
                }
            }
        }
        return null;
    }

    public void setReplyToApplicationID(String appID) {
        replyToAppID = appID;
    }

    public String getAddress() {
        return fromAddress;
    }

    public void setFromAddress(String address) {
        fromAddress = address;
    }

    public Date getTimestamp() {
        return (timestamp == 0) ? null : new Date(timestamp);
    }

    public void setTimeStamp(long time) {
        timestamp = time;
    }

    /**
     * Turns the transport's view of a received message into the application's: the from address
     * gets the sender's reply-to application id, and the bcc addresses are hidden but those of
     * this device.
     * @param from the sending device, "mms://" and its id
     * @param deviceID the id of this device
     */
    public void fixupReceivedMessageAddresses(String from, String deviceID) {
        fromAddress = (replyToAppID == null) ? from : from + ":" + replyToAppID;
        Vector bcc = (Vector) addresses.get("bcc");
        for (int i = bcc.size() - 1; i >= 0; i--) {
            MMSAddress a = MMSAddress.getParsedMMSAddress((String) bcc.elementAt(i));
            if (!deviceID.equals(a.device)) {
                bcc.removeElementAt(i);
            }
        }
    }

    public byte[] getAsByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeString(out, fromAddress);
        writeString(out, replyToAppID);
        out.writeLong(timestamp);
        for (int i = 0; i < KINDS.length; i++) {
            Vector v = (Vector) addresses.get(KINDS[i]);
            out.writeInt(v.size());
            for (int j = 0; j < v.size(); j++) {
                out.writeUTF((String) v.elementAt(j));
            }
        }
        out.writeInt(parts.size());
        for (int i = 0; i < parts.size(); i++) {
            MessagePart p = (MessagePart) parts.elementAt(i);
            writeString(out, p.getMIMEType());
            writeString(out, p.getContentID());
            writeString(out, p.getEncoding());
            out.writeInt(p.getContent().length);
            out.write(p.getContent());
        }
        return bytes.toByteArray();
    }

    public static MultipartObject createFromByteArray(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        MultipartObject m = new MultipartObject();
        m.fromAddress = readString(in);
        m.replyToAppID = readString(in);
        m.timestamp = in.readLong();
        for (int i = 0; i < KINDS.length; i++) {
            for (int n = in.readInt(); n > 0; n--) {
                m.addAddress(KINDS[i], in.readUTF());
            }
        }
        for (int n = in.readInt(); n > 0; n--) {
            String type = readString(in);
            String id = readString(in);
            String enc = readString(in);
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            m.addMessagePart(new MessagePart(content, type, id, null, enc));
        }
        return m;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
