/* Stand-in for the Wireless Messaging API (JSR 205): a part of a multipart message. */
package javax.wireless.messaging;

public class MessagePart {
    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String encoding;

    /** The content location is not kept. */
    public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation,
            String enc) {
        content = contents;
        this.mimeType = mimeType;
        this.contentId = contentId;
        encoding = enc;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getEncoding() {
        return encoding;
    }
}
