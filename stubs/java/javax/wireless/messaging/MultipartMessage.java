/*
 * Stand-in for the Wireless Messaging API (JSR 205): a multipart (MMS) message, its addresses and
 * parts.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
    /** Adds an address of kind "to", "cc" or "bcc". */
    boolean addAddress(String type, String address);

    /** The addresses of that kind, or null when there are none. */
    String[] getAddresses(String type);

    void addMessagePart(MessagePart part);

    /** The parts, or null when there are none. */
    MessagePart[] getMessageParts();
}
