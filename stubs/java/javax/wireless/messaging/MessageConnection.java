/* Stand-in for the Wireless Messaging API (JSR 120/205): a message connection. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String MULTIPART_MESSAGE = "multipart";

    /** A new message of that type, to the connection's address on a client connection. */
    Message newMessage(String type);

    Message newMessage(String type, String address);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    /** The listener is told of each incoming message; null stops it. */
    void setMessageListener(MessageListener l) throws IOException;

    /** The segments the message takes to send, 0 when it cannot be sent. */
    int numberOfSegments(Message msg);
}
