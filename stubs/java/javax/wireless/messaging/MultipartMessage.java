/* Stand-in for the Wireless Messaging API (JSR 205): a multipart (MMS) message and its addresses. */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
    /** Adds an address of kind "to", "cc" or "bcc". */
    void addAddress(String type, String address);

    /** The addresses of that kind, or null when there are none. */
    String[] getAddresses(String type);
}
