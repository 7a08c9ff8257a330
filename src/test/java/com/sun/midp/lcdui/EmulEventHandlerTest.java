/*
 * Checks the emulator event handler with an EventTestMIDlet booted once for the class. It covers
 * the key tables for game actions, system keys and external actions, and the screen and item tags
 * and soft-key menu reported to the device as the MIDlet's screens change. Copy, cut and paste
 * system events run against the shown TextField, TextBox or Alert through the native clipboard,
 * and other system events are routed as well. Reports reach the device asynchronously, so show and
 * reports poll the natives until they match; the MIDlet and the clipboard are shared, so tests set
 * the clipboard where their result depends on it.
 */
package com.sun.midp.lcdui;

import com.sun.mmedia.TestClip;

import device.Boot;
import device.EmulEventHandlerNatives;
import device.ExternalCanvasUtilNatives;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.*;

public class EmulEventHandlerTest {
    private static EventTestMIDlet midlet;
    private static EmulEventHandler handler;
    /**
     * Forms are tagged by their class's toString, "class " followed by the class name.
     */
    private static final String FORM = Form.class.toString();

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (EventTestMIDlet) Boot.start(EventTestMIDlet.class.getName());
        handler = (EmulEventHandler) EventQueue.getEventHandler();
    }

    /**
     * Shows a new Canvas, then d, as the MIDlet does, and waits until the device reports each: d
     * with these tags and soft-key menu.
     */
    private static void show(Displayable d, String widget, String item, Command... menu)
            throws Exception {
        // The fresh Canvas has a tag unique to its hash, so the wait for it proves the device saw
        // a change before d is shown, even if d was already current.
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Display.getDisplay(midlet).setCurrent(canvas);
        reports("Canvas" + Integer.toHexString(canvas.hashCode()), "None");
        Display.getDisplay(midlet).setCurrent(d);
        reports(widget, item, menu);
    }

    /** Waits (5 s at most) until the device's screen and item tags and soft-key menu are these. */
    private static void reports(String widget, String item, Command... menu) throws Exception {
        String[] tags = {widget, item};
        // 500 checks 10 ms apart give the 5 s limit; the asserts after the loop then report which
        // part did not match.
        for (int i = 0; i < 500 && !(Arrays.equals(tags, EmulEventHandlerNatives.getCurrentWidget())
                && Arrays.equals(menu, EmulEventHandlerNatives.getMenu())); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(tags, EmulEventHandlerNatives.getCurrentWidget());
        assertArrayEquals(menu, EmulEventHandlerNatives.getMenu());
    }

    private static String clipboard() {
        return EmulEventHandlerNatives.getClipboard();
    }

    @Test
    public void keyTablesConvertTheSkinsKeys() {
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        for (int i = 0; i < actions.length; i++) {
            // Skin key codes -1 to -5 map to UP, DOWN, LEFT, RIGHT and FIRE in that order, e.g. -3
            // gives LEFT.
            assertEquals(actions[i], handler.getGameAction(-1 - i));
        }
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_SOFT1, handler.getSystemKey(-6));
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_SOFT2, handler.getSystemKey(-7));
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_CLEAR, handler.getSystemKey(-8));
        assertEquals(Canvas.UP, handler.getExternalAction(-20));
    }

    @Test
    public void unmappedKeysGiveNone() {
        // Each table answers 0 for a code it lacks, even one another table maps, such as soft key
        // -6.
        assertEquals(0, handler.getGameAction(-6));
        assertEquals(0, handler.getGameAction(Canvas.KEY_NUM5));
        assertEquals(0, handler.getSystemKey(-1));
        assertEquals(0, handler.getExternalAction(-5));
    }

    @Test
    public void softKeyMenuAndTagsFollowTheMIDletsScreens() throws Exception {
        // The MIDlet's own form shows its TextField and its three commands in this order.
        show(midlet.form, FORM, "TextField", midlet.save, midlet.quit, midlet.edit);
        Form form = new Form("Gauge", new Item[] {
            new Gauge("Gauge", true, 10, 1), new TextField("Field", "", 10, TextField.ANY)});
        // The Gauge is the first item, so it is the focused item; with no commands the menu is
        // empty.
        show(form, FORM, Gauge.class.toString());
        // Adding a command to the shown form is reported without any screen change.
        form.addCommand(midlet.quit);
        reports(FORM, Gauge.class.toString(), midlet.quit);
        // DOWN moves focus from the Gauge to the TextField, and the item tag follows.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess()
            .keyPressed(DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.DOWN));
        reports(FORM, "TextField", midlet.quit);
        show(new Alert("Alert"), "Alert", "None", Alert.DISMISS_COMMAND);

        // A Form with video items is tagged by their hashes.
        Form video = new Form("Video");
        // Each player's GUI item adds ":" and its hex hash to the screen tag, e.g. ":1a2b:3c4d";
        // the text items between them add nothing.
        Player[] players = {Manager.createPlayer(new TestClip(176, 144, 3, 10, 1000), "video/mpeg"),
                            Manager.createPlayer(new TestClip(176, 144, 3, 10, 1000), "video/mpeg")};
        String tag = "";
        for (int i = 0; i < players.length; i++) {
            players[i].realize();
            Item item = (Item) ((GUIControl) players[i].getControl("GUIControl"))
                .initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
            video.append(item);
            video.append("text");
            tag += ":" + Integer.toHexString(item.hashCode());
        }
        show(video, tag, "None");
        for (int i = 0; i < players.length; i++) {
            // Closing releases the players so later tests do not share them.
            players[i].close();
        }
    }

    @Test
    public void anItemFocusedAgainAfterTheBackgroundIsTaggedAgain() throws Exception {
        Form form = new Form("Form", new Item[] {new TextField("Field", "42", 10, TextField.ANY)});
        show(form, FORM, "TextField");
        // With no screen reported the tags read "None"; adding a command reports the form again
        // with its TextField.
        EventQueue.screenChange(null);
        reports("None", "None");
        form.addCommand(midlet.save);
        reports(FORM, "TextField", midlet.save);
        EmulEventHandlerNatives.setClipboard("");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        // Copy works on the refocused field, which holds "42".
        assertEquals("42", clipboard());
    }

    @Test
    public void copyCutAndPasteTheShownTextField() throws Exception {
        midlet.field.setString("hello");
        show(midlet.form, FORM, "TextField", midlet.save, midlet.quit, midlet.edit);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("hello", clipboard());
        assertEquals("hello", midlet.field.getString());
        EmulEventHandlerNatives.setClipboard("");
        // Cut copies the text and empties the field.
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("hello", clipboard());
        assertEquals("", midlet.field.getString());
        // Pasting 12 characters into the emptied field of at most 10 keeps the first 10,
        // "abcdefgXYZ".
        EmulEventHandlerNatives.setClipboard("abcdefgXYZUV");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("abcdefgXYZ", midlet.field.getString());

        TextField number = new TextField("Number", "12", 10, TextField.NUMERIC);
        show(new Form("Number", new Item[] {number}), FORM, "TextField");
        // The clipboard still holds letters, which the NUMERIC field does not take, so "12" stays.
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("12", number.getString());
    }

    @Test
    public void copyCutAndPasteTheShownTextBoxAndAlert() throws Exception {
        TextBox box = new TextBox("Box", "Buy milk", 10, TextField.ANY);
        show(box, "TextBox", "None");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("Buy milk", clipboard());
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("", box.getString());
        // Eleven digits pasted into the emptied box of at most 10 leave "1234567890".
        EmulEventHandlerNatives.setClipboard("12345678901");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("1234567890", box.getString());

        Alert alert = new Alert("Alert", "alert text", null, null);
        show(alert, "Alert", "None", Alert.DISMISS_COMMAND);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("alert text", clipboard());
        EmulEventHandlerNatives.setClipboard("kept");
        // Cutting from an Alert neither changes the clipboard nor removes the alert text.
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("kept", clipboard());
        assertEquals("alert text", alert.getString());
    }

    @Test
    public void otherSystemEventsGoToTheDispatcherThenTheBaseHandler() {
        int pauses = midlet.pauses;
        // A closed flip hides the main screen and an open flip shows it again, and neither pauses
        // the MIDlet.
        EventQueue.systemEvent(SystemEventDispatcher.FLIP_CLOSED);
        assertFalse(ExternalCanvasUtilNatives.isMainShown());
        EventQueue.systemEvent(SystemEventDispatcher.FLIP_OPENED);
        assertTrue(ExternalCanvasUtilNatives.isMainShown());
        assertEquals(pauses, midlet.pauses);
        // SUSPEND_ALL pauses the MIDlet once; RESUME_ALL lets later tests run on an active MIDlet.
        EventQueue.systemEvent(AutomatedEventHandler.SUSPEND_ALL);
        assertEquals(pauses + 1, midlet.pauses);
        EventQueue.systemEvent(AutomatedEventHandler.RESUME_ALL);
    }
}
