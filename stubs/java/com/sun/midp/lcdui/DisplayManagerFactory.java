/* Stand-in for the MIDP platform's display manager factory: the platform's one display manager. */
package com.sun.midp.lcdui;

public class DisplayManagerFactory {
    private static final DisplayManager manager = new DisplayManager();

    public static DisplayManager getDisplayManager() {
        return manager;
    }
}
