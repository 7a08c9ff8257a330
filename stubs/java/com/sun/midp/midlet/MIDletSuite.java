/* Stand-in for the MIDP platform's installed suite: the attributes of its JAD, the device's
 * application storage folder and the permission check of its security domain. */
package com.sun.midp.midlet;

import java.io.File;
import java.util.Hashtable;

public class MIDletSuite {
    /** The device's one application storage folder, shared by every suite. */
    private static final String STORAGE_ROOT =
        new File(System.getProperty("java.io.tmpdir"), "appdb").getPath() + File.separator;

    private final String id;
    private final Hashtable properties;
    private final String domain;

    public MIDletSuite(String id, Hashtable properties, String domain) {
        this.id = id;
        this.properties = properties;
        this.domain = domain;
    }

    public String getID() {
        return id;
    }

    public String getStorageRoot() {
        return STORAGE_ROOT;
    }

    public int getNumberOfMIDlets() {
        int n = 0;
        while (getProperty("MIDlet-" + (n + 1)) != null) {
            n++;
        }
        return n;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public void checkForPermission(int permission, String resource)
            throws SecurityException, InterruptedException {
        checkForPermission(permission, resource, null);
    }

    /** Only a trusted suite holds the protected permissions; for the others the user says no. */
    public void checkForPermission(int permission, String resource, String extraValue)
            throws SecurityException, InterruptedException {
        // Unlike MIDP, no domain policy or user prompt is used: every permission is refused
        // outside "trusted", granted inside.
        if (!"trusted".equals(domain)) {
            throw new SecurityException("Permission " + permission + " denied for " + resource);
        }
    }
}
