/* Stand-in for the MIDP platform's media item: the CustomItem a player shows video in, which can
 * swap the current screen for a full-screen canvas showing the same video, and back. */
package com.sun.mmedia;

import com.sun.midp.midlet.Scheduler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public abstract class MMCustomItem extends CustomItem {
    private Display display;
    private Displayable normal;

    protected MMCustomItem(String label) {
        super(label);
    }

    /**
     * Shows a full-screen canvas, drawn by the painter, in place of the current screen.
     * Returns null when no MIDlet is running.
     *
     * @param control the video control going full screen
     */
    public Canvas toFullScreen(VideoControl control, final MIDPVideoPainter painter) {
        MIDlet midlet = Scheduler.getScheduler().getActiveMIDlet();
        if (midlet == null) {
            return null;
        }
        display = Display.getDisplay(midlet);
        normal = display.getCurrent();
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
                painter.paintVideo(g);
            }

            protected void showNotify() {
                painter.showVideo();
            }

            protected void hideNotify() {
                painter.hideVideo();
            }
        };
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);
        return canvas;
    }

    /** Puts back the screen that full screen replaced. */
    public void toNormal() {
        display.setCurrent(normal);
    }
}
