/* Stand-in for the MIDP platform's lcdui-media bridge: the canvases that show video directly,
 * each with the painters drawing on it. */
package com.sun.mmedia;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class MMHelper {
    private final Hashtable painters = new Hashtable();

    public synchronized void registerPlayer(Canvas canvas, MIDPVideoPainter painter) {
        Vector v = (Vector) painters.get(canvas);
        if (v == null) {
            v = new Vector();
            painters.put(canvas, v);
        }
        v.addElement(painter);
    }

    public synchronized void unregisterPlayer(Canvas canvas, MIDPVideoPainter painter) {
        Vector v = (Vector) painters.get(canvas);
        if (v != null && v.removeElement(painter) && v.isEmpty()) {
            painters.remove(canvas);
        }
    }
}
