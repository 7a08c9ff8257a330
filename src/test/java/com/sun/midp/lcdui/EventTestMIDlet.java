package com.sun.midp.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/** Shows a form with a text field and a string item; counts its pauses. */
public class EventTestMIDlet extends MIDlet {
    public final TextField field = new TextField("Field", "", 10, TextField.ANY);
    public final StringItem label = new StringItem("Label", "label text");
    public final Form form = new Form("Form", new Item[] {field, label});
    public volatile int pauses;

    protected void startApp() {
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
        pauses++;
    }

    protected void destroyApp(boolean unconditional) {
    }
}
