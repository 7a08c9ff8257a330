/*
 * Sends and receives multipart MMS messages through mms: connections while MessagingMIDlet runs.
 * It compares what the application sees with the serialized copies that ProtocolNatives records as
 * sent or received. It covers the sender and timestamp stamped on the copy, the refused sends,
 * permission decided at open, and delivery by application ID with the parts intact. Receive is
 * refused on client and closed connections.
 */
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
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class MmsProtocolTest {
    private static final String ME = new DatagramImpl().getDeviceID();

    private static MessagingMIDlet midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (MessagingMIDlet) device.Boot.start(MessagingMIDlet.class.getName());
    }

    private static MessageConnection open(String url) throws IOException {
        return (MessageConnection) Connector.open(url);
    }

    /** A new message with these kinds and addresses, in pairs. */
    private static MultipartMessage msg(MessageConnection p, String[] kindsAndAddresses) {
        MultipartMessage m = (MultipartMessage) p.newMessage(MessageConnection.MULTIPART_MESSAGE);
        // The array holds kind and address pairs, so its length must be even. An odd length makes
        // index i + 1 go out of bounds, and an empty array gives a message with no address.
        for (int i = 0; i < kindsAndAddresses.length; i += 2) {
            m.addAddress(kindsAndAddresses[i], kindsAndAddresses[i + 1]);
        }
        return m;
    }

    private static MultipartObject copy(java.util.Vector copies) throws IOException {
        // Parses the most recent copy, which the device records as serialized bytes in a Vector.
        return MultipartObject.createFromByteArray((byte[]) copies.lastElement());
    }

    @Test
    public void sendGivesTheMonitorACopyStampedAndFromTheDevice() throws Exception {
        // With no address before the colon this is a server connection with application ID snd.
        MessageConnection p = open("mms://:snd");
        MultipartMessage m = msg(p, new String[] {"to", "mms://+5551234:snd",
            "cc", "mms://+5551235", "bcc", "mms://+5551236:snd"});
        // Recorded before send so the copy's timestamp can be bounded on both sides.
        long before = System.currentTimeMillis();
        p.send(m);
        MultipartObject sent = copy(ProtocolNatives.sent);
        assertTrue(sent.getTimestamp().getTime() >= before);
        assertTrue(sent.getTimestamp().getTime() <= System.currentTimeMillis());
        // The copy carries the device's address as its sender, although m never had one set.
        assertEquals("mms://" + ME, sent.getAddress());
        assertArrayEquals(m.getAddresses("bcc"), sent.getAddresses("bcc"));
        // Send stamps only the copy. The application's own message keeps no timestamp and no
        // sender.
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
        MessageConnection p = open("mms://:snd");
        int copies = ProtocolNatives.sent.size();
        // The cases are an sms scheme, a non-numeric address, a cc with only an application ID,
        // two recipients with different application IDs, and no recipient at all.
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
            // Runs on the closed connection but expects NullPointerException, so a null message is
            // checked before the closed state.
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
        // Only the open runs under the untrusted suite. The finally block puts the real suite back
        // so later steps and tests keep it.
        Scheduler.getScheduler().setMIDletSuite(new MIDletSuite("u", new Hashtable(), "untrusted"));
        try {
            p = open("mms://:snd");
        } finally {
            Scheduler.getScheduler().setMIDletSuite(suite);
        }
        try {
            // The send happens after the suite is restored yet is still refused, so the permission
            // is settled when the connection is opened.
            p.send(msg(p, new String[] {"to", "mms://+5551234"}));
            fail("sent without permission");
        } catch (SecurityException e) {
        }
        // None of the refused sends produced a copy for the monitor.
        assertEquals(copies, ProtocolNatives.sent.size());
    }

    @Test(timeout = 10000)
    public void eachApplicationReceivesItsMessagesWithTheirPartsFixedUp() throws Exception {
        MessageConnection p = open("mms://:rcv");
        MessageConnection other = open("mms://:other");
        p.setMessageListener(midlet);
        // Sends a message to this device's application other, so that other can later check the
        // sender address seen on delivery.
        p.send(msg(p, new String[] {"to", "mms://" + ME + ":other"}));
        MessageConnection client = open("mms://" + ME + ":rcv");
        MultipartMessage sent = (MultipartMessage) client.newMessage(
            MessageConnection.MULTIPART_MESSAGE);
        sent.addAddress("cc", "mms://+5551235");
        // One bcc is a different device's rcv and one is this device's. On delivery only the entry
        // naming this device remains (checked below).
        sent.addAddress("bcc", "mms://+5551234:rcv");
        sent.addAddress("bcc", "mms://" + ME + ":rcv");
        sent.addMessagePart(new MessagePart("hi".getBytes("UTF-8"), "text/plain", "t", null,
            "UTF-8"));
        sent.addMessagePart(new MessagePart(new byte[] {0, -1, 7}, "image/png", "i", null, null));
        // Counted after the earlier send, so exactly one new received copy is expected from
        // client.send.
        int copies = ProtocolNatives.received.size();
        client.send(sent);
        MultipartMessage m = (MultipartMessage) p.receive();
        // The receiver sees its own address, including the application ID, as the to address.
        assertEquals("mms://" + ME + ":rcv", m.getAddresses("to")[0]);
        assertEquals(copies + 1, ProtocolNatives.received.size());
        MultipartObject received = copy(ProtocolNatives.received);
        assertEquals("mms://" + ME, received.getAddress());
        assertEquals(m.getTimestamp(), received.getTimestamp());
        assertNotNull(m.getTimestamp());
        assertEquals("mms://" + ME, m.getAddress());
        assertArrayEquals(new String[] {"mms://" + ME + ":rcv"}, m.getAddresses("bcc"));
        MessagePart[] parts = m.getMessageParts();
        assertEquals(2, parts.length);
        assertEquals("hi", new String(parts[0].getContent(), parts[0].getEncoding()));
        assertEquals("t", parts[0].getContentID());
        assertArrayEquals(new byte[] {0, -1, 7}, parts[1].getContent());
        assertEquals("image/png", parts[1].getMIMEType());
        // The message sent earlier by p arrives at other with p's address, that is, the device ID
        // plus rcv.
        assertEquals("mms://" + ME + ":rcv", other.receive().getAddress());
        // The listener runs on another thread, so the test polls until p has been reported. The
        // test timeout bounds the wait.
        while (!midlet.notified.contains(p)) {
            Thread.sleep(10);
        }
        p.close();
        other.close();
        client.close();
    }

    @Test(timeout = 10000)
    public void receiveRefusedOnClientAndClosedConnections() throws Exception {
        try {
            // A connection with a target address is a client and cannot receive. The IOException
            // message ends with that address.
            open("mms://+5551234:rcv").receive();
            fail("client received");
        } catch (IOException e) {
            assertTrue(e.getMessage().endsWith("+5551234"));
        }
        MessageConnection p = open("mms://:rcv");
        p.close();
        try {
            // Receiving on a closed connection fails with InterruptedIOException rather than a
            // plain IOException.
            p.receive();
            fail("closed received");
        } catch (InterruptedIOException e) {
        }
    }
}
