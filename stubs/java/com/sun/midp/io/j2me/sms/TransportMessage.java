/* Stand-in for the WMA transport's message: what the message server delivers to a device. */
package com.sun.midp.io.j2me.sms;

public class TransportMessage {
    private final String address;
    private final byte[] data;
    private final long timeStamp;
    private final String senderAddress;

    /**
     * @param address the destination, "mms://:" and the application id
     * @param data the message bytes
     * @param timeStamp when it was sent
     * @param senderAddress the sending device, "mms://" and its id
     */
    public TransportMessage(String address, byte[] data, long timeStamp, String senderAddress) {
        this.address = address;
        this.data = data;
        this.timeStamp = timeStamp;
        this.senderAddress = senderAddress;
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getSenderAddress() {
        return senderAddress;
    }
}
