/*
 * Stand-in for the device's system property table behind SystemImpl's natives. It starts from the
 * protected ids SystemImpl defines and the settings the host was started with (system properties
 * of the same names); an unset name answers "". The host can change a value as the emulator's
 * settings window does, and SystemImpl's poll then sees it.
 */
package device;

import com.sun.kvem.system.SystemImpl;

import java.util.Hashtable;

public class SystemImplNatives {
    private static final Hashtable values = new Hashtable();

    static {
        values.put("sprint.device.esn", SystemImpl.INIT_ESN_VAL);
        values.put("sprint.user.nai", SystemImpl.INIT_NAI_VAL);
        values.put("sprint.user.meid", SystemImpl.INIT_MEID_VAL);
        values.put("sprint.device.setting.silenceall", SystemImpl.INIT_SILENCEALL_VAL);
        values.put("sprint.device.setting.location", SystemImpl.INIT_LOCATION_VAL);
    }

    public static String getProperty(SystemImpl self, String name) {
        String value = (String) values.get(name);
        return value != null ? value : System.getProperty(name, "");
    }

    public static void setProperty(SystemImpl self, String name, String value) {
        values.put(name, value);
    }

    /** The host's settings window changes the device's value of a name. */
    public static void change(String name, String value) {
        values.put(name, value);
    }
}
