/* Stand-in for the AMMS (JSR 234) camera ZoomControl. */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

/**
 * Lacks JSR 234's NEXT, PREVIOUS, UNKNOWN constants.
 */
public interface ZoomControl extends Control {
    int setOpticalZoom(int level);

    int getOpticalZoom();

    int getMaxOpticalZoom();

    int getOpticalZoomLevels();

    int getMinFocalLength();

    int setDigitalZoom(int level);

    int getDigitalZoom();

    int getMaxDigitalZoom();

    int getDigitalZoomLevels();
}
