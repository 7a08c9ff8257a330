/* Stand-in for the emulator's device configuration. */
package com.sun.kvem;

public class DeviceConfiguration {
    public static String getProperty(String key) {
        if (key.equals("com.sun.kvem.midp.MIDP.OS_NAME")) {
            return System.getProperty("os.name");
        }
        return System.getProperty(key);
    }
}
