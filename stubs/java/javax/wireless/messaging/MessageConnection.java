/* Stand-in for the Wireless Messaging API (JSR 120/205): a message connection. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String MULTIPART_MESSAGE = "multipart";

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
