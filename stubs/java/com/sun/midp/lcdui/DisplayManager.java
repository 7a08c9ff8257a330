/* Stand-in for the MIDP platform's display manager: switches the screen MicroEmulator shows. */
package com.sun.midp.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DisplayManager {
    /**
     * Makes d the current screen of parent (MicroEmulator keeps the screen for null); a screen
     * already shown is not shown again (that would re-run its hide and show notifications).
     */
    public void screenChange(Display parent, Displayable d) {
        if (parent.getCurrent() != d) {
            parent.setCurrent(d);
        }
    }
}
