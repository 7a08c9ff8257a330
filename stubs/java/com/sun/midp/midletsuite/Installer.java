/* Stand-in for the MIDP installer: the suites installed on the device, by suite id. */
package com.sun.midp.midletsuite;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.security.SecurityToken;

import java.util.Vector;

public class Installer {
    private static final Installer installer = new Installer();
    private final Vector suites = new Vector();

    public static Installer getInstaller(SecurityToken token) {
        return installer;
    }

    public synchronized String[] list() {
        String[] ids = new String[suites.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((MIDletSuite) suites.elementAt(i)).getID();
        }
        return ids;
    }

    public synchronized MIDletSuite getMIDletSuite(String id) {
        for (int i = 0; i < suites.size(); i++) {
            MIDletSuite s = (MIDletSuite) suites.elementAt(i);
            if (s.getID().equals(id)) {
                return s;
            }
        }
        return null;
    }
}
