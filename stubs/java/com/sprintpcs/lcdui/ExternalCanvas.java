/* Stand-in for the carrier API's canvas drawn on the phone's external (outer) screen. */
package com.sprintpcs.lcdui;

import javax.microedition.lcdui.Canvas;

public abstract class ExternalCanvas extends Canvas {
}
