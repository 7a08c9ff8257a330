/*
 * A MIDlet for UI event tests. startApp puts Save and Quit on a form and Edit on the form's text
 * field, then shows the form, and pauseApp counts pauses. The public final fields let tests match
 * the commands and items in events by identity.
 */
package com.sun.midp.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/** Shows a form with commands Save and Quit and a text field with command Edit; counts pauses. */
public class EventTestMIDlet extends MIDlet {
    public final Command save = new Command("Save", Command.SCREEN, 1);
    public final Command quit = new Command("Quit", Command.EXIT, 2);
    public final Command edit = new Command("Edit", Command.ITEM, 1);
    public final TextField field = new TextField("Field", "", 10, TextField.ANY);
    public final Form form = new Form("Form", new Item[] {field});
    public volatile int pauses;

    protected void startApp() {
        // In MIDP, adding a command that a screen already has does nothing, so when startApp runs
        // again after a pause, no command is added twice.
        form.addCommand(save);
        form.addCommand(quit);
        field.addCommand(edit);
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
        pauses++;
    }

    protected void destroyApp(boolean unconditional) {
    }
}
