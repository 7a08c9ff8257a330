package com.sun.kvem.io.j2me;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/** A MIDlet that listens for messages: it keeps the connections it is told of. */
public class MessagingMIDlet extends MIDlet implements MessageListener {
    /**
     * A Vector, whose methods are synchronized, so tests can poll it while listener calls add to
     * it.
     */
    public final Vector notified = new Vector();

    /**
     * Records each notification in order, repeats included; no message is read here.
     */
    public void notifyIncomingMessage(MessageConnection conn) {
        notified.addElement(conn);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
