/*
 * Drives cbs: message connections from a booted MessagingMIDlet. Broadcasts injected through
 * DatagramImpl reach only the connection open on their port, and wake that connection's listener.
 * Opening refuses a host, malformed or out-of-range ports, write-only mode and a second connection
 * on a busy port. Send is refused even on a connection opened for reading and writing.
 */
package com.sun.kvem.io.j2me.cbs;

import static org.junit.Assert.*;

import com.sun.kvem.io.j2me.MessagingMIDlet;
import com.sun.kvem.io.j2me.sms.DatagramImpl;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class CbsProtocolTest {
    private static MessagingMIDlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (MessagingMIDlet) device.Boot.start(MessagingMIDlet.class.getName());
    }

    private static MessageConnection open(String url, int mode) throws IOException {
        return (MessageConnection) Connector.open(url, mode);
    }

    @Test(timeout = 10000)
    public void broadcastWakesTheListenerAndIsReceivedOnItsPortOnly() throws Exception {
        MessageConnection p = open("cbs://:50", Connector.READ);
        // A second port is opened so that the second broadcast shows messages are routed by port.
        MessageConnection q = open("cbs://:51", Connector.READ);
        p.setMessageListener(midlet);
        DatagramImpl.broadcast("50", "storm warning");
        DatagramImpl.broadcast("51", "tide warning");
        // The listener is told on another thread, so the test polls. The ten-second timeout bounds
        // the loop.
        while (midlet.notified.isEmpty()) {
            Thread.sleep(10);
        }
        // Only p has the listener, so the first connection reported must be p and not q.
        assertSame(p, midlet.notified.elementAt(0));
        assertEquals("storm warning", ((TextMessage) p.receive()).getPayloadText());
        assertEquals("tide warning", ((TextMessage) q.receive()).getPayloadText());
        p.close();
        q.close();
    }

    @Test
    public void openRefusesHostsBadPortsWriteModeAndDuplicatesAndSendIsRefused()
            throws Exception {
        // The cases are a URL with a host, the non-numeric port 6x, and 65536, which is one above
        // the largest 16-bit port.
        String[] bad = {"//host:60", "//:6x", "//:65536"};
        for (int i = 0; i < bad.length; i++) {
            try {
                open("cbs:" + bad[i], Connector.READ);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            // Write-only is refused with IllegalArgumentException, while READ_WRITE below is
            // accepted.
            open("cbs://:60", Connector.WRITE);
            fail("WRITE");
        } catch (IllegalArgumentException e) {
        }
        MessageConnection p = open("cbs://:60", Connector.READ_WRITE);
        try {
            // p still holds port 60, so a second open on it fails with IOException rather than
            // IllegalArgumentException.
            open("cbs://:60", Connector.READ);
            fail("opened twice");
        } catch (IOException e) {
        }
        try {
            p.send(null);
            fail("sent");
        } catch (IOException e) {
        }
        p.close();
        // Once p is closed the port is free again and can be opened once more.
        open("cbs://:60", Connector.READ).close();
    }
}
