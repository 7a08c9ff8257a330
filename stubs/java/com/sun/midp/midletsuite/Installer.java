/* Stand-in for the MIDP installer: the suites installed on the device, by suite id. Installing a
 * suite reads its attributes from its JAD (or its JAR's manifest) and, like removing one, runs the
 * content handler hooks as the real installer does. */
package com.sun.midp.midletsuite;

import com.sun.midp.content.CHManager;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.security.SecurityToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;

public class Installer {
    /** Suites come unsigned, so they get the untrusted domain. */
    private static final String DOMAIN = "untrusted";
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

    /** Installs the suite a JAD describes (a file path or URL); returns the suite id. */
    public String installJad(String location) throws IOException, InvalidJadException {
        // The JAR named by MIDlet-Jar-URL is never fetched or matched against the JAD, as the MIDP
        // installer does.
        Hashtable attributes = new Hashtable();
        BufferedReader in = new BufferedReader(new InputStreamReader(open(location), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } finally {
            in.close();
        }
        return install(attributes);
    }

    /** Installs the suite of a JAR (a file path or URL) from its manifest; returns the suite id. */
    public String installJar(String location) throws IOException, InvalidJadException {
        Hashtable attributes = new Hashtable();
        JarInputStream in = new JarInputStream(open(location));
        try {
            Attributes main = in.getManifest().getMainAttributes();
            for (Iterator i = main.keySet().iterator(); i.hasNext();) {
                Object name = i.next();
                attributes.put(name.toString(), main.get(name));
            }
        } finally {
            in.close();
        }
        return install(attributes);
    }

    /** Removes an installed suite: the content handlers drop its records, then it is unlisted. */
    public void remove(String id) {
        CHManager.newMugletManagerInstance().uninstall(id);
        synchronized (this) {
            suites.removeElement(getMIDletSuite(id));
        }
    }

    private static InputStream open(String location) throws IOException {
        return new URL(new File("").toURI().toURL(), location).openStream();
    }

    /**
     * Lets the content handlers check the suite, records it (replacing an earlier version of the
     * same vendor and name), then lets them register it.
     */
    private String install(Hashtable attributes) throws InvalidJadException {
        // Unlike the MIDP installer, required attributes go unchecked: a JAD lacking MIDlet-Vendor
        // or MIDlet-Name still installs.
        String id = attributes.get("MIDlet-Vendor") + "_" + attributes.get("MIDlet-Name");
        MIDletSuite suite = new MIDletSuite(id, attributes, DOMAIN);
        CHManager chManager = CHManager.newMugletManagerInstance();
        chManager.preInstall(this, new InstallState(), suite, DOMAIN);
        synchronized (this) {
            suites.removeElement(getMIDletSuite(id));
            suites.addElement(suite);
        }
        chManager.install();
        return id;
    }
}
