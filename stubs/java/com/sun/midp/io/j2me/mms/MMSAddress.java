/*
 * Stand-in for the MIDP MMS address parser (JSR 205): "mms://" then a device part (a phone number
 * or an e-mail address) and/or ":" and an application id.
 */
package com.sun.midp.io.j2me.mms;

public class MMSAddress {
    public static final int INVALID = -1;
    public static final int PHONE_NUMBER = 0;
    public static final int EMAIL = 1;
    /** An application id with no device part: "mms://:appid". */
    public static final int APP_ID = 5;

    public final int type;
    /** The device part, "" when there is none. */
    public final String device;
    /** The application id, or null. */
    public final String appId;

    private MMSAddress(int type, String device, String appId) {
        this.type = type;
        this.device = device;
        this.appId = appId;
    }

    /**
     * Parses an MMS address.
     * @return the parsed address, with type INVALID when the device part is none of the known
     * forms; null when it is not an "mms://" address or its application id is malformed
     */
    public static MMSAddress getParsedMMSAddress(String addr) {
        if (addr == null || !addr.startsWith("mms://")) {
            return null;
        }
        String device = addr.substring(6);
        String appId = null;
        int colon = device.indexOf(':');
        if (colon >= 0) {
            appId = device.substring(colon + 1);
            device = device.substring(0, colon);
            if (!isAppId(appId)) {
                return null;
            }
        }
        int type = INVALID;
        if (device.length() == 0) {
            type = (appId != null) ? APP_ID : INVALID;
        } else if (isNumber(device.startsWith("+") ? device.substring(1) : device)) {
            type = PHONE_NUMBER;
        } else if (device.indexOf('@') > 0 && device.indexOf('@') < device.length() - 1) {
            type = EMAIL;
        }
        return new MMSAddress(type, device, appId);
    }

    /** Up to 32 letters, digits, '.' and '_'. */
    private static boolean isAppId(String s) {
        if (s.length() == 0 || s.length() > 32) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '_') {
                return false;
            }
        }
        return true;
    }

    private static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return s.length() > 0;
    }
}
