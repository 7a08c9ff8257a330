/*
 * Stand-in for the device side of SystemLocationImpl's natives: the base-station position the
 * device holds, set by the host (null until it is set).
 */
package device;

import com.sun.kvem.location.SystemLocationImpl;

public class SystemLocationImplNatives {
    private static String latitude;
    private static String longitude;

    /** The host sets the position of the base station the device is attached to. */
    public static synchronized void setPosition(String lat, String lon) {
        latitude = lat;
        longitude = lon;
    }

    public static synchronized String getBSCLat(SystemLocationImpl self) {
        return latitude;
    }

    public static synchronized String getBSCLong(SystemLocationImpl self) {
        return longitude;
    }
}
