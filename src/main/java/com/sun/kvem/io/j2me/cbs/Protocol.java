package com.sun.kvem.io.j2me.cbs;

import com.sun.midp.main.Configuration;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;

public class Protocol extends com.sun.kvem.io.j2me.sms.Protocol {
    /** Component of the port # that corresponds to a CBS connection */
    String cbsport = null;

    /** Security Checking Object **/
    private static SecurityToken classSecurityToken;

    /**
     * If the property lookup throws, the port field keeps whatever value the superclass gave it.
     */
    public Protocol() {
        try {
            // take the port # from the configuration
            port = Configuration.getProperty("com.sun.midp.io.j2me.sms.CBSPort");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // classSecurityToken is passed as it stands, so it is null unless initSecurityToken ran
        // before this constructor.
        super.setPermissions(classSecurityToken, 12, 15);
    }

    /**
     * Sets the security token of this class.
     * Only the first token passed in is kept.
     * @param token the SecurityToken of the caller
     */
    public static void initSecurityToken(SecurityToken token) {
        // Only the first token is kept; later calls, even with a different token, are ignored.
        if (classSecurityToken != null) {
            return;
        }

        classSecurityToken = token;
    }

    public Connection openPrim(String name, int mode, boolean timeouts)
            throws IOException {
        /* Test if this is a well formed string */
        if (name.charAt(0) != '/' || name.charAt(1) != '/') {
            throw new IllegalArgumentException("Missing protocol separator.");
        }

        int colon = name.indexOf(':');
        // Only the form "//:port" is accepted: a colon at index 2 means nothing is between the
        // slashes and the colon, so any host is rejected.
        if (colon == 2) {
            cbsport = name.substring(colon + 1);

            // make sure it is valid
            try {
                int portNumber = Integer.parseInt(cbsport);

                // Only the upper bound is checked here; text that is not a decimal integer is
                // rejected as a format error.
                if (portNumber > 65535) {
                    throw new IllegalArgumentException("Port range");
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Port format");
            }
        } else {
            throw new IllegalArgumentException("Host not supported.");
        }
        if (mode == Connector.WRITE) {
            throw new IllegalArgumentException("WRITE not supported.");
        }

        /* Make sure that this connection is unique */
        int len = openconnections.size();
        // Uniqueness compares the whole URL string exactly.
        for (int i = 0; i < len; i++) {
            if (openconnections.elementAt(i) instanceof Protocol) {
                if (((Protocol)openconnections.elementAt(i)).url.equals(name)) 
                    throw new IOException("Already opened");
            }
        }
        
        // The transport is always opened on the configured CBS port, not the requested one;
        // cbsport is used only as the listener filter in setMessageListener.
        super.openPrimInternal("//:" + port, mode, timeouts, true);
        this.url = name;
        return this; 
    } 

    public void send(Message dmsg) throws IOException {
        throw new IOException("Send not supported.");
    }

    public void setMessageListener(MessageListener l) 
                       throws IOException {
        ensureOpen();

        // check if we have the permission, ask the user if needed
        try {
            MIDletSuite midletSuite =
                Scheduler.getScheduler().getMIDletSuite();
           
            // The permission check happens before the listener is registered, so a denied request
            // registers nothing.
            midletSuite.checkForPermission(15, "cbs");
        } catch (InterruptedException ie) {
            throw new InterruptedIOException(
                "Interrupted while trying to ask the user permission");
        }
        smsimpl.setMessageListener(this, l, cbsport);
    }

    public String protocol() {
        return "cbs";
    }
}
