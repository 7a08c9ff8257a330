package com.sun.kvem.payment;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/** A MIDlet showing its own screen, which the payment forms preempt. */
public class ShopMIDlet extends MIDlet {
    final Form shop = new Form("Shop");

    protected void startApp() {
        // Sets this MIDlet's own screen on start, so the payment forms have a current screen to
        // preempt.
        Display.getDisplay(this).setCurrent(shop);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
