/* Stand-in for the MIDP platform's lcdui side of video rendering: hands out its MMHelper. */
package com.sun.mmedia;

public class MIDPRendererCanvasBuddy {
    private static final MMHelper mmHelper = new MMHelper();

    public static MMHelper getMMHelper() {
        return mmHelper;
    }
}
