/*
 * Keeps one index into each of two fixed zoom tables, optical and digital, and answers the
 * ZoomControl getters straight from those tables. Both setters pass the requested level to
 * setZoomIndex, which turns a step code or a zoom level into a new index. They then store that
 * index and put both current zooms on the player's label when the player is an AmmsCameraPlayer,
 * or print the changed value otherwise.
 */
package com.sun.amms.control.camera;

import com.sun.amms.AmmsCameraPlayer;

import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.media.Player;

/** This class implements the AMMS ZoomControl interface using fixed tables
 * of optical and digital zoom levels. It also updates the camera player's
 * label when the optical or digital zoom level changes.
 */
public class ZoomCtrl implements ZoomControl {

    Player player;

    /**
     * Levels must stay in ascending order, because setZoomIndex's midpoint search and the max
     * getters, which read the last entry, depend on it; the smallest entry matches the floor of
     * 100 checked in setZoomIndex.
     */
    private static final int[] opticalZoomLevels = {
        100, 200, 250, 500 };
    /**
     * Index into opticalZoomLevels, not a zoom value; the starting value 0 means zoom 100.
     */
    private int currentOpticalZoomLevel = 0;

    private static final int[] digitalZoomLevels = {
        100, 200, 250, 500, 700, 900, 1500 };
    private int currentDigitalZoomLevel = 0;

    public ZoomCtrl( Player player ) {
        this.player = player;
    }

    public synchronized int setOpticalZoom( int level ) throws IllegalArgumentException {

        // setZoomIndex throws before returning on an out-of-range level, so a rejected call leaves
        // both the index and the label unchanged.
        currentOpticalZoomLevel = setZoomIndex( level, currentOpticalZoomLevel, opticalZoomLevels );
        if ( player instanceof AmmsCameraPlayer  ) {
            ((AmmsCameraPlayer) player).setMmItemLabel( getOpticalZoom(), getDigitalZoom() );
        } else {
            System.out.println( "Optical Zoom is: " + getOpticalZoom() );
        }
        return opticalZoomLevels[ currentOpticalZoomLevel ];
    }

    public int getOpticalZoom() {
        return opticalZoomLevels[ currentOpticalZoomLevel ];
    }

    public int getMaxOpticalZoom() {
        return opticalZoomLevels[ opticalZoomLevels.length - 1 ];
    }

    public int getOpticalZoomLevels() {
        return opticalZoomLevels.length;
    }

    public int getMinFocalLength() {
        return 8;
    }

    public synchronized int setDigitalZoom( int level ) throws IllegalArgumentException {
        currentDigitalZoomLevel = setZoomIndex( level, currentDigitalZoomLevel, digitalZoomLevels );
        if ( player instanceof AmmsCameraPlayer  ) {
            ((AmmsCameraPlayer) player).setMmItemLabel( getOpticalZoom(), getDigitalZoom() );
        } else {
            System.out.println( "Digital Zoom is: " + getDigitalZoom() );
        }
        return digitalZoomLevels[ currentDigitalZoomLevel ];
    }

    public int getDigitalZoom() {
        return digitalZoomLevels[ currentDigitalZoomLevel ];
    }

    public int getMaxDigitalZoom() {
        return digitalZoomLevels[ digitalZoomLevels.length - 1 ];
    }

    public int getDigitalZoomLevels() {
        return digitalZoomLevels.length;
    }

    /* -1001 steps to the next level, -1002 to the previous one;
     * any other level is snapped to the nearest table entry. */
    private static int setZoomIndex( int level, int currentZoomLevel, int[] zoomLevels ) throws IllegalArgumentException {
        if ( level == -1001 ) {
            if ( currentZoomLevel < zoomLevels.length - 1 ) {
                currentZoomLevel++;
            }
        } else if ( level == -1002 ) {
            if ( currentZoomLevel > 0 ) {
                currentZoomLevel--;
            }
        } else if ( level < 100 || level > zoomLevels[ zoomLevels.length - 1 ] ) {
            throw new IllegalArgumentException( "Invalid zoom level - " + level );
        } else {
            for ( int i = 1; i < zoomLevels.length; i++ ) {
                int first   = zoomLevels[i-1];
                int second  = zoomLevels[i];
                int mid     = ( first + second ) / 2;
                if ( level < mid ) {
                    currentZoomLevel = i - 1;
                    break;
                } else if ( level >= mid && level <= second ) {
                    // Example with the optical table and level 230: at i=2 the midpoint of 200 and
                    // 250 is 225, so 230 snaps to index 2, value 250; level 210 falls below 225
                    // and takes index 1, value 200.
                    currentZoomLevel = i;
                    break;
                }
            }
        }
        // For a step code the returned index is the caller's index moved by at most one and kept
        // within the table ends.
        return currentZoomLevel;
    }
}
