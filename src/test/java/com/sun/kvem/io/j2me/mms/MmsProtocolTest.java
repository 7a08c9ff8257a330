package com.sun.kvem.io.j2me.mms;

import static org.junit.Assert.*;

import com.sun.kvem.io.j2me.MessagingMIDlet;
import com.sun.midp.io.j2me.mms.DatagramImpl;
import com.sun.midp.io.j2me.mms.MultipartObject;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;

import device.ProtocolNatives;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MultipartMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class MmsProtocolTest {
    private static final String ME = new DatagramImpl().getDeviceID();

    @BeforeClass
    public static void boot() throws Exception {
        device.Boot.start(MessagingMIDlet.class.getName());
    }

    /** Opens the URL after "mms:" as Connector does. */
    private static Protocol open(String name) throws IOException {
        Protocol p = new Protocol();
        p.openPrim(name, Connector.READ_WRITE, false);
        return p;
    }

    /** A new message with these kinds and addresses, in pairs. */
    private static MultipartMessage msg(Protocol p, String[] kindsAndAddresses) {
        MultipartMessage m = (MultipartMessage) p.newMessage(MessageConnection.MULTIPART_MESSAGE);
        for (int i = 0; i < kindsAndAddresses.length; i += 2) {
            m.addAddress(kindsAndAddresses[i], kindsAndAddresses[i + 1]);
        }
        return m;
    }

    private static MultipartObject copy(java.util.Vector copies) throws IOException {
        return MultipartObject.createFromByteArray((byte[]) copies.lastElement());
    }

    @Test
    public void sendGivesTheMonitorACopyStampedAndFromTheDevice() throws Exception {
        Protocol p = open("//:snd");
        MultipartMessage m = msg(p, new String[] {"to", "mms://+5551234:snd",
            "cc", "mms://+5551235", "bcc", "mms://+5551236:snd"});
        long before = System.currentTimeMillis();
        p.send(m);
        MultipartObject sent = copy(ProtocolNatives.sent);
        assertTrue(sent.getTimestamp().getTime() >= before);
        assertTrue(sent.getTimestamp().getTime() <= System.currentTimeMillis());
        assertEquals("mms://" + ME, sent.getAddress());
        assertArrayEquals(m.getAddresses("bcc"), sent.getAddresses("bcc"));
        assertNull(m.getTimestamp());
        assertNull(m.getAddress());

        ((MultipartObject) m).setTimeStamp(1234);
        ((MultipartObject) m).setFromAddress("mms://+5559999");
        p.send(m);
        assertEquals("mms://" + ME, copy(ProtocolNatives.sent).getAddress());
        assertEquals(new Date(1234), m.getTimestamp());
        assertEquals("mms://+5559999", m.getAddress());
    }

    @Test
    public void sendRefusesBadAddressesNullMessagesClosedConnectionsAndDeniedSuites()
            throws Exception {
        Protocol p = open("//:snd");
        int copies = ProtocolNatives.sent.size();
        String[][] bad = {{"to", "sms://+5551234"}, {"to", "mms://nobody"}, {"cc", "mms://:snd"},
            {"to", "mms://+5551234:a", "bcc", "mms://+5551235:b"}, {}};
        for (int i = 0; i < bad.length; i++) {
            try {
                p.send(msg(p, bad[i]));
                fail(i + " sent");
            } catch (IllegalArgumentException e) {
            }
        }
        p.close();
        try {
            p.send(null);
            fail("null sent");
        } catch (NullPointerException e) {
        }
        try {
            p.send(msg(p, new String[] {"to", "mms://+5551234"}));
            fail("sent when closed");
        } catch (IOException e) {
        }
        MIDletSuite suite = Scheduler.getScheduler().getMIDletSuite();
        Scheduler.getScheduler().setMIDletSuite(new MIDletSuite("u", new Hashtable(), "untrusted"));
        try {
            p = open("//:snd");
        } finally {
            Scheduler.getScheduler().setMIDletSuite(suite);
        }
        try {
            p.send(msg(p, new String[] {"to", "mms://+5551234"}));
            fail("sent without permission");
        } catch (SecurityException e) {
        }
        assertEquals(copies, ProtocolNatives.sent.size());
    }

    @Test(timeout = 10000)
    public void receiveReturnsTheNextMessageForItsApplicationFixedUp() throws Exception {
        Protocol p = open("//:rcv");
        p.send(msg(p, new String[] {"to", "mms://" + ME + ":other"}));
        p.send(msg(p, new String[] {"to", "mms://" + ME + ":rcv",
            "bcc", "mms://+5551234:rcv", "bcc", "mms://" + ME + ":rcv"}));
        int copies = ProtocolNatives.received.size();
        MultipartMessage m = (MultipartMessage) p.receive();
        assertEquals("mms://" + ME + ":rcv", m.getAddresses("to")[0]);
        assertEquals(copies + 1, ProtocolNatives.received.size());
        MultipartObject received = copy(ProtocolNatives.received);
        assertEquals("mms://" + ME, received.getAddress());
        assertEquals(m.getTimestamp(), received.getTimestamp());
        assertNotNull(m.getTimestamp());
        assertEquals("mms://" + ME + ":rcv", m.getAddress());
        assertArrayEquals(new String[] {"mms://" + ME + ":rcv"}, m.getAddresses("bcc"));
        p.close();
    }

    @Test(timeout = 10000)
    public void receiveRefusedOnClientAndClosedConnections() throws Exception {
        try {
            open("//+5551234:rcv").receive();
            fail("client received");
        } catch (IOException e) {
            assertTrue(e.getMessage().endsWith("+5551234"));
        }
        Protocol p = open("//:rcv");
        p.close();
        try {
            p.receive();
            fail("closed received");
        } catch (InterruptedIOException e) {
        }
    }
}
