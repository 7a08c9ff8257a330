package com.sun.midp.lcdui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/*
 * EventHandler class for emulation mode. It adds methods for converting
 * keycodes into system, game and external hardware keys, handles
 * CommandSet open and close operations and the copy, cut and paste
 * system events.
 */
public class EmulEventHandler extends AutomatedEventHandler {

    // NOTE: make sure that these system events don't conflict with
    //       system events defined at the platform level
    static final int SPECIAL_COPYTEXT = 10;
    static final int SPECIAL_PASTETEXT = 11;
    static final int SPECIAL_CUTTEXT = 12;

    /** Display manager instance */
    private DisplayManager displayManager =
        DisplayManagerFactory.getDisplayManager();

    /**
     * Convert WTK-specific keycode of system key into internal keycode defined
     * in subclasses of <code>com.sun.kvem.midp.lcdui.Widget</code>.
     *
     * @param key WTK-specific keycode of the system key
     *
     * @return internal-defined system keycode
     */
    public int getSystemKey(int key) {
        return getSystemKeyImpl(key);
    }

    /**
     * Convert WTK-specific keycode into Game Action.
     *
     * @param key WTK-specific keycode
     *
     * @return GameAction keycode
     */
    public int getGameAction(int key) {
        return getGameActionImpl(key);
    }

    /**
     * Convert WTK-specific keycode into External Action.
     *
     * @param key WTK-specific keycode
     *
     * @return External Action keycode
     */
    public int getExternalAction(int key) {
        return getExtActionImpl(key) ;
    }

    /**
     * Convert WTK-specific keycode of system key into
     *    internal keycode defined
     * in subclasses of <code>com.sun.kvem.midp.lcdui.Widget</code>.
     *
     * @param key WTK-specific keycode
     *
     * @return converted system keycode
     */
    static native int getSystemKeyImpl(int key);

    /**
     * Convert WTK-specific keycode into Game Action.
     *
     * @param key WTK-specific keycode
     *
     * @return converted Game Action keycode
     */
    static native int getGameActionImpl(int key);

    /**
     * Convert WTK-specific keycode into External Action.
     *
     * @param key WTK-specific keycode
     *
     * @return converted External Action keycode
     */
    static native int getExtActionImpl(int key);

    /**
     * Add a command to a command set
     *
     * @param cmd the command that is being added to the command set
     * @param screenFlag true for a screen command, false for an item command
     */
    private native void addToCommandSet(Command cmd, boolean screenFlag);

    /**
     * Close a command set, make it visible to a user.
     */
    private native void closeCommandSet();

    /**
     * Pass copied text to the emulator.
     */
    private native void setCopyText(String text);

    /**
     * Get text to paste from the emulator.
     */
    private native String getPasteText();

    /**
     * Handles the EVENT_SET_COMMANDS internal event. Adds
     * the command that was posted with the event to the command set.
     * If it's the last command that is being added,
     * the command set is closed and is visible to a user.
     *
     * @param cmdSet array of item commands
     * @param itemCommands number of commands associated with the item
     * @param menus array of screen commands
     * @param screenCommands number of commands on the screen
     */
    public void updateCommandSet(Command[] cmdSet, int itemCommands,
                                 Command[] menus, int screenCommands) {
        updateCommandSet(cmdSet, itemCommands, menus, screenCommands, null, null);
    }


    /**
     * Handles the EVENT_SET_COMMANDS internal event. Adds
     * the command that was posted with the event to the command set.
     * If it's the last command that is being added,
     * the command set is closed and is visible to a user.
     *
     * @param cmdSet array of item commands
     * @param itemCommands number of commands associated with the item
     * @param menus array of screen commands
     * @param screenCommands number of commands on the screen
     * @param widget current displayable widget
     * @param item currently focused item
     */
    public void updateCommandSet(Command[] cmdSet, int itemCommands,
                                 Command[] menus, int screenCommands,
                                 Displayable widget, Item item) {
        // Screen commands are always added before item commands. The counts, not the array
        // lengths, bound each loop, so the arrays may hold unused slots past the counts.
        for (int i = 0; i < screenCommands; i++) {
            addToCommandSet(menus[i], true);
        }
        for (int i = 0; i < itemCommands; i++) {
            addToCommandSet(cmdSet[i], false);
        }
        // The set is closed only after every command is added, so the emulator never shows a
        // partial set. With both counts zero, an empty set is still closed.
        closeCommandSet();
        // The widget and item are reported after the command set is closed, on every call, even
        // when neither has changed.
        updateWidget(widget, item);
    }

    //
    // Special handling for events for emulation
    //

    private native void setCurrentWidget(String w, String i);

    /** Current Widget */
    private Displayable currentWidget = null;
    /** Current Item */
    private Item currentItem = null;

    /** Current Widget Status */
    private String currentWidgetStr = "None";
    /** Current Item Status */
    private String currentItemStr = "None";

    /**
     * Menu key events.
     *
     * @param eventType the event type
     * @param keycode the keycode
     */
    boolean menuKeyEvent(int eventType, int keycode) {
        return true;
    }


    /**
     * Menu pointer events.
     *
     * @param eventType the event type
     * @param x the x coordinate
     * @param y the y coordinate
     */
    boolean menuPointerEvent(int eventType, int x, int y) {
        return true;
    }


    /**
     * Special handling of the screen change event.
     * @param parent display that handles the screen change.
     * @param d      new current screen, null if moving to the background
     */
    void screenChangeEvent(Display parent, Displayable d) {
        try {
            synchronized (eventLock) {
                // A screen change clears the focused item, because no item is passed. The emulator
                // state is updated before the display manager switches screens, and both happen
                // under the event lock.
                updateWidget(d, null);
                displayManager.screenChange(parent, d);
            }
        } catch(Throwable e) {
            handleThrowable(e);
        }
    }

    /**
     * Special handling for events for emulation
     *
     * @param type the event type
     */
    void systemEvent(int type) {
        // Codes 10 to 12 are handled here and are never passed on. Cut reuses setCopyText, so cut
        // text reaches the emulator the same way copied text does.
        if (type == SPECIAL_COPYTEXT) {
            setCopyText(getCopyText());
	} else if (type == SPECIAL_PASTETEXT) {
            setPasteText(getPasteText());
	} else if (type == SPECIAL_CUTTEXT) {
            setCopyText(getCutText());
	} else {
	    // Any other code goes to SystemEventDispatcher first. The superclass sees the code only
	    // when the dispatcher returns false.
	    if (SystemEventDispatcher.handleEvent(type))
	    {
		return;
	    }
            super.systemEvent(type);
	}
    }

    /**
     * Get text from the current item or screen
     */
    private String getCopyText() {
        try {
            synchronized (eventLock) {
		// The item takes precedence over the screen. These tag comparisons guard the casts below.
		// They only match because updateWidget sets these exact tags after an instanceof check.
		// Its fallback class strings begin with "class ", so they never equal a short tag.
		if (currentItemStr.equals("StringItem")) {
		    StringItem s = (StringItem)currentItem;
		    return s.getText();
		} else if (currentItemStr.equals("TextField")) {
		    TextField tf = (TextField)currentItem;
		    return tf.getString();
		} else if (currentWidgetStr.equals("TextBox")) {
		    TextBox tb = (TextBox)currentWidget;
		    return tb.getString();
		} else if (currentWidgetStr.equals("Alert")) {
		    Alert a = (Alert)currentWidget;
		    return a.getString();
		}
            }
        } catch(Throwable e) {
            handleThrowable(e);
        }
	// Returns null when no copyable item or screen is current, or when a Throwable was handled.
	return null;
    }

    /**
     * Get text from textfield and clear it
     */
    private String getCutText() {
        try {
            synchronized (eventLock) {
		// Only editable text can be cut. A StringItem or an Alert can be copied but not cut.
		if (currentItemStr.equals("TextField")) {
		    TextField tf = (TextField)currentItem;
		    String ret = tf.getString();
		    // The text is read before it is cleared, so the returned value is the old content.
		    tf.setString("");
		    return ret;
		} else if (currentWidgetStr.equals("TextBox")) {
		    TextBox tb = (TextBox)currentWidget;
		    String ret = tb.getString();
		    tb.setString("");
		    return ret;
		}
            }
        } catch(Throwable e) {
            handleThrowable(e);
        }
	return null;
    }

    /**
     * Set text into text field
     */
    private void setPasteText(String input) {
	char[] inarr = new char[input.length()];
	input.getChars(0, input.length(), inarr, 0);
        try {
            synchronized (eventLock) {
		if (currentItemStr.equals("TextField")) {
		    TextField tf = (TextField)currentItem;
		    int inlen;
		    // Inserts at most the free space, maxSize minus size. For example, with maxSize 10,
		    // size 7 and 5 pasted chars, only 3 are inserted. Text that fits is inserted whole.
		    if ((tf.getMaxSize() - tf.size()) > inarr.length) {
			inlen = inarr.length;
		    } else {
			inlen = tf.getMaxSize() - tf.size();
		    }
		    // Inserts at the caret. An IllegalArgumentException from insert is dropped below, and
		    // the field keeps its old content.
		    tf.insert(inarr, 0, inlen, tf.getCaretPosition());
		} else if (currentWidgetStr.equals("TextBox")) {
		    TextBox tb = (TextBox)currentWidget;
		    int inlen;
		    if ((tb.getMaxSize() - tb.size()) > inarr.length) {
			inlen = inarr.length;
		    } else {
			inlen = tb.getMaxSize() - tb.size();
		    }
		    tb.insert(inarr, 0, inlen, tb.getCaretPosition());
		}
            }
        } catch(IllegalArgumentException iae) {
	    // ignore
	} catch(Throwable e) {
            handleThrowable(e);
        }
    }

    /**
     * Track the current screen and item and report them to the emulator.
     */
    private synchronized void updateWidget(Displayable widget, Item item) {
        // A null widget resets both tags and forgets the current item.
        if (widget == null) {
            if (currentWidget != null) {
                currentWidget = null;
                currentItem = null;
                currentWidgetStr = "None";
                currentItemStr = "None";
            }
        } else {
            // The item tag is recomputed only when a different item instance is passed.
            if (currentItem != item) {
                currentItem = item;
                if (currentItem != null) {
                   if (currentItem instanceof TextField)
                       currentItemStr = "TextField";
                   else if (currentItem instanceof StringItem)
                       currentItemStr = "StringItem";
                   else
                       currentItemStr = item.getClass().toString();
                } else {
                   currentItemStr = "None";
                }
            }
            // A Form is re-examined even when it is the same instance, because its items may have
            // changed since the last call.
            if (currentWidget != widget || widget instanceof Form) {
                currentWidget = widget;
                if (widget instanceof TextBox) {
                   currentWidgetStr = "TextBox";
                } else if (widget instanceof Canvas) {
                   // The hex hash tells apart different Canvas instances, for example
                   // "Canvas1a2b".
                   currentWidgetStr = "Canvas"+Integer.toHexString(widget.hashCode());
                } else if (widget instanceof Form) {
                   Form form = (Form) widget;
                   int numItems = form.size();
                   String mmitemstr = "";
                   for (int i = 0; i < numItems; i++) {
                       Item fitem = form.get(i);
                       // Matching items are joined as colon-prefixed hex hashes, for example
                       // ":1a2b:3c4d". With no match, the class string is used instead.
                       if (fitem.getClass().getName().endsWith("2$MMItem"))
                           mmitemstr = mmitemstr + ":" + Integer.toHexString(fitem.hashCode());
                   }
                   if (!mmitemstr.equals(""))
                       currentWidgetStr = mmitemstr;
                   else
                       currentWidgetStr = widget.getClass().toString();
                } else if (widget instanceof Alert) {
                   currentWidgetStr = "Alert";
                } else {
                   currentWidgetStr = widget.getClass().toString();
                }
            }
        }
        // The emulator is updated on every call, even when nothing changed.
        setCurrentWidget(currentWidgetStr, currentItemStr);
    }

} // EmulEventHandler
