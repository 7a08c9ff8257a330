package com.sun.mmedia;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a player's video on a MIDP screen: painted with the screen, shown and hidden with it.
 */
public interface MIDPVideoPainter {
    void paintVideo(Graphics g);

    void showVideo();

    void hideVideo();

    /**
     * Told whether the screen has a title; setHasTicker likewise for a ticker.
     */
    void setHasTitle(boolean hasTitle);

    void setHasTicker(boolean hasTicker);
}
