/*
 * Uses JSR082TCPWrapper, which lets plain TCP sockets stand in for Bluetooth links. createNotifier
 * registers a listening port, acceptAndOpen and getSocketStreams give the server and client stream
 * pairs, and closeNotifier removes the port. The tests check data in both directions, a chosen
 * port, the interruption of a blocked accept, and calls on a port that is no longer registered.
 */
package com.sun.kvem.jsr082.impl.io;

import com.sun.kvem.jsr082.impl.BluetoothMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class JSR082TCPWrapperTest {
    @BeforeClass
    public static void boot() throws Exception {
        BluetoothMIDlet.start();
    }

    @Test
    public void notifierOnAFreePortGivesConnectedStreamPairsUntilClosed() throws Exception {
        // Port 0 asks for any free port. The port actually taken is returned.
        int port = JSR082TCPWrapper.createNotifier(null, 0);
        assertTrue(port > 0);
        // The client connects before the server accepts. The connection waits to be accepted, so
        // acceptAndOpen returns at once. Each pair holds the input stream first and the output
        // stream second.
        Object[] client = JSR082TCPWrapper.getSocketStreams(null, port);
        Object[] server = JSR082TCPWrapper.acceptAndOpen(port);
        ((OutputStream) client[1]).write(7);
        assertEquals(7, ((InputStream) server[0]).read());
        ((OutputStream) server[1]).write(9);
        assertEquals(9, ((InputStream) client[0]).read());
        ((InputStream) client[0]).close();
        ((InputStream) server[0]).close();

        JSR082TCPWrapper.closeNotifier(port);
        // Once the notifier is closed nothing listens on the port, so connecting fails.
        assertThrows(IOException.class, () -> JSR082TCPWrapper.getSocketStreams(null, port));
    }

    @Test
    public void givenPortInterruptedAcceptAndUnregisteredPorts() throws Exception {
        int port;
        // Binds port 0 only to learn a free loopback port, then releases it so the notifier can
        // take that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        assertEquals(port, JSR082TCPWrapper.createNotifier(null, port));

        Throwable[] failure = new Throwable[1];
        // acceptAndOpen blocks, so it runs on its own thread. Whatever it throws is kept in the
        // array for the main thread to check.
        Thread accept = new Thread(() -> {
            try {
                JSR082TCPWrapper.acceptAndOpen(port);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        accept.start();
        // Waits until the thread is actually blocked in ServerSocket.accept, so closing interrupts
        // an accept in progress.
        BluetoothMIDlet.waitFor(
                () -> Arrays.toString(accept.getStackTrace()).contains("ServerSocket.accept"));
        JSR082TCPWrapper.closeNotifier(port);
        accept.join(5000);
        // Closing the notifier makes the blocked accept end with InterruptedIOException.
        assertTrue(failure[0] instanceof InterruptedIOException);

        // After closing, the port is no longer registered, and both calls throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> JSR082TCPWrapper.acceptAndOpen(port));
        assertThrows(NullPointerException.class, () -> JSR082TCPWrapper.closeNotifier(port));
    }
}
