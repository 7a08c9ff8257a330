/*
 * Extends the MPEG-1 player with a zoom control that it builds on demand, and turns off the
 * snapshot permission check for each instance as it is constructed. The control names go to the
 * superclass constructor. doGetControl answers the zoom name itself and passes every other name to
 * the superclass.
 */
package com.sun.amms;

import com.sun.amms.control.camera.ZoomCtrl;
import com.sun.mmedia.JavaMPEG1Player2;
import com.sun.mmedia.VideoControlProxy;

import javax.microedition.media.Control;

/**
 * The camera player: a JavaMPEG1Player2 that also offers the AMMS zoom control, and whose
 * snapshots need no permission.
 */
public class AmmsCameraPlayer extends JavaMPEG1Player2 {
    /**
     * Compared with equals in doGetControl, so a caller must ask for this exact fully qualified
     * name to get the zoom control.
     */
    private static final String ZOOM_CONTROL = "javax.microedition.amms.control.camera.ZoomControl";

    private static final String[] controls = { "FramePositioningControl", "GUIControl", "RateControl", "StopTimeControl", "VideoControl", "VolumeControl", ZOOM_CONTROL };

    private ZoomCtrl zoomControl;

    public AmmsCameraPlayer() {
        super(controls, null);
        // Runs after the superclass constructor has set the player up. It goes through the static
        // proxy because this setting is not part of the public VideoControl API.
        VideoControlProxy.vidCtrProxy.disableSnapPermission(this, true);
    }

    protected Control doGetControl(String type) {
        if (type.equals(ZOOM_CONTROL)) {
            // Built on the first request and kept, so repeated getControl calls return the same
            // ZoomCtrl.
            if (zoomControl == null) {
                zoomControl = new ZoomCtrl(this);
            }
            return zoomControl;
        }
        return super.doGetControl(type);
    }
}
