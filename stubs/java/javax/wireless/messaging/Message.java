/* Stand-in for the Wireless Messaging API (JSR 120/205): a message, the members the platform calls. */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
    /** The sender of a received message, the sender set on one to send. */
    String getAddress();

    /** When the message was sent, or null when it has no time. */
    Date getTimestamp();
}
