package com.sun.mmedia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/** Shows a form that media tests put their video items on. */
public class MediaTestMIDlet extends MIDlet {
    public final Form form = new Form("Media");

    protected void startApp() {
        // Tests wait for this form to be current before they run.
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
