/* Stand-in for the media locator parser: reads key=value&key=value parameters in order. */
package com.sun.mmedia.protocol;

public class LocatorParser {
    private final String locator;
    private int pos;
    private String value;

    public LocatorParser(String locator) {
        this.locator = locator;
    }

    /** The next parameter's key, or null when none is left; getValue then gives its value. */
    public String getParameter() {
        if (pos >= locator.length()) {
            return null;
        }
        int end = locator.indexOf('&', pos);
        if (end < 0) {
            end = locator.length();
        }
        String param = locator.substring(pos, end);
        pos = end + 1;
        int eq = param.indexOf('=');
        value = eq < 0 ? "" : param.substring(eq + 1);
        return eq < 0 ? param : param.substring(0, eq);
    }

    public String getValue() {
        return value;
    }
}
