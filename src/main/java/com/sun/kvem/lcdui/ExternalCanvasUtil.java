package com.sun.kvem.lcdui;

import com.sprintpcs.lcdui.ExternalCanvas;

import java.util.Hashtable;

/**
 * Provides logic for setting the screen mode.
 */

public class ExternalCanvasUtil {

    /**
     * Initializes with the LCD mode.
     */

    private boolean isMain = true;

    /**
     * The screen change boolean.
     */

    private boolean screenChanged = false;

    /**
     * The hash table of external screens.
     */

    private Hashtable externalScreens = new Hashtable();

    /**
     * Created when the class loads, so every caller shares this one object and its state.
     */
    private static ExternalCanvasUtil instance = new ExternalCanvasUtil();

    /**
     * Private constructor.
     */

    private ExternalCanvasUtil() {
    }

    /**
     * Get the instance of external canvas util.
     * @return the instance
     */
    public static ExternalCanvasUtil getInstance() {
        return instance;
    }

    /**
     * Adds an external canvas to the list of screen change notifications.
     * @param eCanvas the external canvas
     * @param lcdMode the LCD mode in which the external screen will work
     */

    public void registerExternalCanvas(ExternalCanvas eCanvas, int lcdMode) {
        // A canvas registered again keeps only the latest mode.
        externalScreens.put(eCanvas, new Integer(lcdMode));
    }


    /**
     * Returns null for a canvas that was never registered.
     */
    public Integer getExternalCanvasMode(ExternalCanvas eCanvas) {
        return (Integer)externalScreens.get(eCanvas);
    }

    /**
     * Sets the screenChanged boolean.
     * @param sChanged a boolean flag
     */

    public void setScreenChanged(boolean sChanged) {
        screenChanged = sChanged;
    }

    /**
     * Has the screen changed?
     * @return true if it has changed, false if not.
     */

    public boolean isScreenChanged() {
        return screenChanged;
    }

    /**
     * Are we using the Main LCD?
     * @return true if Main, false if not.
     */

    public boolean isMain() {
        return isMain;
    }

    /**
     * Sets the LCD mode natively and in the util, and marks the screen
     * as changed.
     * @param isMain if the main will be displayed
     */
    public void setLCD(boolean isMain) {
        // The native call runs first; if it throws, neither screenChanged nor isMain is updated.
        setLCDMode(isMain);
        setScreenChanged(true);
        // isMain is updated last and is never set anywhere else.
        this.isMain = isMain;
    }

    /**
     * Invokes a native method to set the LCD mode.
     * @param isMain if the main will be displayed
     */

    private native void setLCDMode(boolean isMain);
}
