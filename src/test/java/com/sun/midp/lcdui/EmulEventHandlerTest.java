package com.sun.midp.lcdui;

import com.sun.mmedia.TestClip;

import device.Boot;
import device.EmulEventHandlerNatives;
import device.ExternalCanvasUtilNatives;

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

import static org.junit.Assert.*;

public class EmulEventHandlerTest {
    private static EventTestMIDlet midlet;
    private static EmulEventHandler handler;
    private final Command[] none = new Command[0];
    private final Command back = new Command("Back", Command.BACK, 1);
    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command edit = new Command("Edit", Command.ITEM, 1);

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (EventTestMIDlet) Boot.start(EventTestMIDlet.class.getName());
        handler = (EmulEventHandler) EventQueue.getEventHandler();
    }

    private void focus(Displayable d, Item item) {
        handler.updateCommandSet(none, 0, none, 0, d, item);
    }

    private static void assertHeard(String widget, String item) {
        assertArrayEquals(new String[] {widget, item}, EmulEventHandlerNatives.getCurrentWidget());
    }

    private static String clipboard() {
        return EmulEventHandlerNatives.getClipboard();
    }

    @Test
    public void keyTablesConvertTheSkinsKeys() {
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], handler.getGameAction(-1 - i));
        }
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_SOFT1, handler.getSystemKey(-6));
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_SOFT2, handler.getSystemKey(-7));
        assertEquals(EmulEventHandlerNatives.SYSTEM_KEY_CLEAR, handler.getSystemKey(-8));
        assertEquals(Canvas.UP, handler.getExternalAction(-20));
    }

    @Test
    public void unmappedKeysGiveNone() {
        assertEquals(0, handler.getGameAction(-6));
        assertEquals(0, handler.getGameAction(Canvas.KEY_NUM5));
        assertEquals(0, handler.getSystemKey(-1));
        assertEquals(0, handler.getExternalAction(-5));
    }

    @Test
    public void commandSetBecomesTheSoftKeyMenu() {
        handler.updateCommandSet(new Command[] {edit}, 1, new Command[] {back, ok}, 2);
        assertArrayEquals(new Command[] {back, ok, edit}, EmulEventHandlerNatives.getMenu());
    }

    @Test
    public void countsBoundTheSetAndEmptySetsAreShown() {
        handler.updateCommandSet(new Command[] {edit, ok}, 1, new Command[] {back, null}, 1);
        assertArrayEquals(new Command[] {back, edit}, EmulEventHandlerNatives.getMenu());
        handler.updateCommandSet(new Command[] {edit}, 0, new Command[] {back}, 0);
        assertEquals(0, EmulEventHandlerNatives.getMenu().length);
    }

    @Test
    public void screenChangeReportsAndShowsTheScreen() throws Exception {
        TextBox box = new TextBox("Box", "", 10, TextField.ANY);
        EventQueue.screenChange(box);
        assertHeard("TextBox", "None");
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 500 && display.getCurrent() != box; i++) {
            Thread.sleep(10);
        }
        assertSame(box, display.getCurrent());
    }

    @Test
    public void tagsOfScreensAndItems() throws Exception {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        focus(canvas, null);
        assertHeard("Canvas" + Integer.toHexString(canvas.hashCode()), "None");
        focus(midlet.form, midlet.field);
        assertHeard(Form.class.toString(), "TextField");
        focus(midlet.form, midlet.label);
        assertHeard(Form.class.toString(), "StringItem");
        focus(midlet.form, new Gauge("Gauge", false, 10, 1));
        assertHeard(Form.class.toString(), Gauge.class.toString());
        EventQueue.screenChange(midlet.form);
        assertHeard(Form.class.toString(), "None");
        focus(new Alert("Alert"), null);
        assertHeard("Alert", "None");
        EventQueue.screenChange(null);
        assertHeard("None", "None");

        // The same Form is examined again once its video items are on it.
        Form video = new Form("Video");
        focus(video, null);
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
        focus(video, null);
        assertHeard(tag, "None");
        for (int i = 0; i < players.length; i++) {
            players[i].close();
        }
    }

    @Test
    public void copyCutAndPasteATextField() {
        midlet.field.setString("hello");
        focus(midlet.form, midlet.field);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("hello", clipboard());
        assertEquals("hello", midlet.field.getString());
        EmulEventHandlerNatives.setClipboard("");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("hello", clipboard());
        assertEquals("", midlet.field.getString());
        EmulEventHandlerNatives.setClipboard("abc");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("abc", midlet.field.getString());
    }

    @Test
    public void clipboardFollowsTheCurrentScreenAndItem() {
        TextBox box = new TextBox("Box", "box", 10, TextField.ANY);
        focus(box, null);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("box", clipboard());
        assertEquals("", box.getString());
        EmulEventHandlerNatives.setClipboard("12345678901");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("1234567890", box.getString());
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("1234567890", clipboard());

        midlet.field.setString("abcdefg");
        focus(midlet.form, midlet.field);
        EmulEventHandlerNatives.setClipboard("XYZUV");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("abcdefgXYZ", midlet.field.getString());

        focus(midlet.form, midlet.label);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("label text", clipboard());
        focus(new Alert("Alert", "alert text", null, null), null);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("alert text", clipboard());

        focus(midlet.form, midlet.label);
        EmulEventHandlerNatives.setClipboard("kept");
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_CUTTEXT);
        assertEquals("label text", midlet.label.getText());
        focus(midlet.form, null);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_COPYTEXT);
        assertEquals("kept", clipboard());

        TextField number = new TextField("Number", "12", 10, TextField.NUMERIC);
        focus(midlet.form, number);
        EventQueue.systemEvent(EmulEventHandler.SPECIAL_PASTETEXT);
        assertEquals("12", number.getString());
    }

    @Test
    public void otherSystemEventsGoToTheDispatcherThenTheBaseHandler() {
        int pauses = midlet.pauses;
        EventQueue.systemEvent(SystemEventDispatcher.FLIP_CLOSED);
        assertFalse(ExternalCanvasUtilNatives.isMainShown());
        EventQueue.systemEvent(SystemEventDispatcher.FLIP_OPENED);
        assertTrue(ExternalCanvasUtilNatives.isMainShown());
        assertEquals(pauses, midlet.pauses);
        EventQueue.systemEvent(AutomatedEventHandler.SUSPEND_ALL);
        assertEquals(pauses + 1, midlet.pauses);
        EventQueue.systemEvent(AutomatedEventHandler.RESUME_ALL);
    }
}
