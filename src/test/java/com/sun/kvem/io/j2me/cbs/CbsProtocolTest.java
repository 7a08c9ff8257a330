package com.sun.kvem.io.j2me.cbs;

import static org.junit.Assert.*;

import com.sun.kvem.io.j2me.MessagingMIDlet;
import com.sun.kvem.io.j2me.sms.DatagramImpl;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class CbsProtocolTest {
    private static MessagingMIDlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (MessagingMIDlet) device.Boot.start(MessagingMIDlet.class.getName());
    }

    /** Opens the URL after "cbs:" as Connector does. */
    private static Protocol open(String name, int mode) throws IOException {
        Protocol p = new Protocol();
        p.openPrim(name, mode, false);
        return p;
    }

    @Test(timeout = 10000)
    public void broadcastWakesTheListenerAndIsReceived() throws Exception {
        Protocol p = open("//:50", Connector.READ);
        p.setMessageListener(midlet);
        DatagramImpl.broadcast("51", "for another port");
        DatagramImpl.broadcast("50", "storm warning");
        while (midlet.notified.isEmpty()) {
            Thread.sleep(10);
        }
        assertSame(p, midlet.notified.elementAt(0));
        assertEquals("storm warning", ((TextMessage) p.receive()).getPayloadText());
        p.close();
    }

    @Test
    public void openRefusesHostsBadPortsWriteModeAndDuplicatesAndSendIsRefused()
            throws Exception {
        String[] bad = {"//host:60", "//:6x", "//:65536"};
        for (int i = 0; i < bad.length; i++) {
            try {
                open(bad[i], Connector.READ);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            open("//:60", Connector.WRITE);
            fail("WRITE");
        } catch (IllegalArgumentException e) {
        }
        Protocol p = open("//:60", Connector.READ_WRITE);
        try {
            open("//:60", Connector.READ);
            fail("opened twice");
        } catch (IOException e) {
        }
        try {
            p.send(null);
            fail("sent");
        } catch (IOException e) {
        }
        p.close();
        open("//:60", Connector.READ).close();
    }
}
