/*
 * Stand-in for the emulator's device side of EmulEventHandler: the skin's key tables, the soft-key
 * menu the device shows, the device clipboard and the screen and item the device last heard of.
 */
package device;

import com.sun.midp.lcdui.EmulEventHandler;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public class EmulEventHandlerNatives {
    /** System keys of the skin's soft and clear keys. */
    public static final int SYSTEM_KEY_SOFT1 = 1;
    public static final int SYSTEM_KEY_SOFT2 = 2;
    public static final int SYSTEM_KEY_CLEAR = 3;

    /**
     * The skin's keys: key code, system key, game action, external action; 0 is "none". The side
     * keys (-20, -21) scroll the external screen.
     */
    private static final int[][] KEYS = {
        {-1, 0, Canvas.UP, 0}, {-2, 0, Canvas.DOWN, 0}, {-3, 0, Canvas.LEFT, 0},
        {-4, 0, Canvas.RIGHT, 0}, {-5, 0, Canvas.FIRE, 0}, {-6, SYSTEM_KEY_SOFT1, 0, 0},
        {-7, SYSTEM_KEY_SOFT2, 0, 0}, {-8, SYSTEM_KEY_CLEAR, 0, 0},
        {-20, 0, 0, Canvas.UP}, {-21, 0, 0, Canvas.DOWN}
    };

    private static final Vector pending = new Vector();
    private static Command[] menu = new Command[0];
    private static String clipboard = "";
    private static String[] widget;

    private static int lookup(int column, int key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i][0] == key) {
                return KEYS[i][column];
            }
        }
        return 0;
    }

    public static int getSystemKeyImpl(int key) {
        return lookup(1, key);
    }

    public static int getGameActionImpl(int key) {
        return lookup(2, key);
    }

    public static int getExtActionImpl(int key) {
        return lookup(3, key);
    }

    public static synchronized void addToCommandSet(EmulEventHandler self, Command cmd,
                                                    boolean screenFlag) {
        pending.addElement(cmd);
    }

    /** The set added since the last close becomes the menu the device shows. */
    public static synchronized void closeCommandSet(EmulEventHandler self) {
        menu = new Command[pending.size()];
        pending.copyInto(menu);
        pending.removeAllElements();
    }

    /** The commands of the soft-key menu, in order. */
    public static synchronized Command[] getMenu() {
        return menu;
    }

    /** Copied or cut text; null (nothing to copy) leaves the clipboard as it was. */
    public static synchronized void setCopyText(EmulEventHandler self, String text) {
        if (text != null) {
            clipboard = text;
        }
    }

    public static synchronized String getPasteText(EmulEventHandler self) {
        return clipboard;
    }

    /** The host puts text on the device clipboard. */
    public static synchronized void setClipboard(String text) {
        clipboard = text;
    }

    public static synchronized String getClipboard() {
        return clipboard;
    }

    public static synchronized void setCurrentWidget(EmulEventHandler self, String w, String i) {
        widget = new String[] {w, i};
    }

    /** The screen and item tags the device last heard, null before any. */
    public static synchronized String[] getCurrentWidget() {
        return widget;
    }
}
