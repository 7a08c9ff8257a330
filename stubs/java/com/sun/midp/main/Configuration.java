/* Stand-in for the MIDP platform's configuration: values come from system properties, with the
 * platform's defaults below. */
package com.sun.midp.main;

import java.util.Hashtable;

public class Configuration {
    private static final Hashtable defaults = new Hashtable();

    static {
        defaults.put("com.sun.midp.io.j2me.sms.CBSPort", "24680");
        defaults.put("com.sun.midp.io.j2me.mms.DeviceID", "+5550000");
    }

    public static String getProperty(String key) {
        return System.getProperty(key, (String) defaults.get(key));
    }
}
