/* Stand-in for the MIDP platform's localized strings: no translations, the text itself. */
package com.sun.midp.lcdui;

public class Resource {
    public static String getString(String key) {
        return key;
    }
}
