/*
 * Registers an external canvas and switches between the external and main LCD while ListenerMIDlet
 * runs. It checks that the last mode registered for a canvas wins, that an unregistered canvas has
 * no mode, and that setLCD shows or hides the main display in the device natives and updates
 * isMain.
 */
package com.sun.kvem.lcdui;

import com.sprintpcs.lcdui.ExternalCanvas;
import com.sun.kvem.system.ListenerMIDlet;

import device.ExternalCanvasUtilNatives;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExternalCanvasUtilTest {
    static class Outer extends ExternalCanvas {
        protected void paint(Graphics g) {
        }
    }

    @Test
    public void externalLcdAndCanvasModes() throws Exception {
        ListenerMIDlet.start();
        ExternalCanvasUtil util = ExternalCanvasUtil.getInstance();
        ExternalCanvas canvas = new Outer();
        util.registerExternalCanvas(canvas, 1);
        // Registering the same canvas again replaces its mode, so 2 is read back rather than 1.
        util.registerExternalCanvas(canvas, 2);
        assertEquals(2, util.getExternalCanvasMode(canvas).intValue());
        assertNull(util.getExternalCanvasMode(new Outer()));
        // Switching to the external LCD hides the main display and marks the screen as changed.
        util.setLCD(false);
        assertFalse(ExternalCanvasUtilNatives.isMainShown());
        assertTrue(util.isScreenChanged());
        assertFalse(util.isMain());
        util.setLCD(true);
        assertTrue(ExternalCanvasUtilNatives.isMainShown());
        assertTrue(util.isMain());
    }
}
