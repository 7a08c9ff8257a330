package com.sun.amms;

import com.sun.amms.control.camera.ZoomCtrl;
import com.sun.midp.midletsuite.Installer;
import com.sun.mmedia.TestClip;

import device.Boot;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.VideoControl;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class AmmsCameraPlayerTest {
    private static final String VIDEO = "javax.microedition.media.control.VideoControl";

    /** Runs the test MIDlet from an installed suite, which is untrusted. */
    @BeforeClass
    public static void boot() throws Exception {
        Path jad = Files.createTempFile("camera", ".jad");
        // The descriptor lists UntrustedMIDlet as the suite's one MIDlet, with an empty icon field
        // between the two commas.
        Files.writeString(jad, "MIDlet-Name: Camera\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n"
                          + "MIDlet-1: Camera, , " + UntrustedMIDlet.class.getName() + "\n");
        Installer.getInstaller(null).installJad(jad.toString());
        Files.delete(jad);
        // Started only after installJad, so the MIDlet belongs to the installed suite when the
        // players are created.
        Boot.start(UntrustedMIDlet.class.getName());
    }

    /**
     * Realizes first because MMAPI's getControl throws IllegalStateException on an unrealized
     * player.
     */
    private static VideoControl realizedVideo(Player p) throws MediaException {
        p.realize();
        return (VideoControl) p.getControl(VIDEO);
    }

    @Test
    public void zoomSnapsStepsAndLabelsTheCameraItem() throws Exception {
        Player camera = Manager.createPlayer("capture://video");
        // With USE_GUI_PRIMITIVE on LCDUI the result is an Item, and the zoom control writes its
        // state onto this item's label.
        Item item = (Item) realizedVideo(camera).initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
        ZoomControl zoom = (ZoomControl) camera.getControl("javax.microedition.amms.control.camera.ZoomControl");
        assertTrue(zoom instanceof ZoomCtrl);
        // 230 is not a step and comes back as 250. The label shows 250 as the factor 2.5.
        assertEquals(250, zoom.setOpticalZoom(230));
        assertEquals("*2.5", item.getLabel());
        assertEquals(200, zoom.setDigitalZoom(200));
        // After digital 200, the label shows 5.0, which is the optical 2.5 times the digital 2.0,
        // followed by the digital factor alone.
        assertEquals("*5.0 DZ*2.0", item.getLabel());
        // -1001 and -1002 are ZoomControl's NEXT and PREVIOUS. NEXT from 250 gives 500, and a
        // second NEXT stays at 500 because 501 is out of range. PREVIOUS on digital goes from 200
        // to 100 and then stays there.
        assertEquals(500, zoom.setOpticalZoom(-1001));
        assertEquals(500, zoom.setOpticalZoom(-1001));
        assertEquals(100, zoom.setDigitalZoom(-1002));
        assertEquals(100, zoom.setDigitalZoom(-1002));
        // the last pair's midpoints round up too
        assertEquals(250, zoom.setOpticalZoom(-1002));
        // 375 lies halfway between the steps 250 and 500 and rounds up to 500. 1200 snaps to 1500,
        // the largest digital value the control accepts.
        assertEquals(500, zoom.setOpticalZoom(375));
        assertEquals(1500, zoom.setDigitalZoom(1200));
        // Optical values below 100 or above 500, and digital values above 1500, are refused
        // outright rather than snapped.
        assertThrows(IllegalArgumentException.class, () -> zoom.setOpticalZoom(99));
        assertThrows(IllegalArgumentException.class, () -> zoom.setOpticalZoom(501));
        assertThrows(IllegalArgumentException.class, () -> zoom.setDigitalZoom(1501));
        camera.close();
    }

    @Test
    public void cameraSnapshotsSkipThePermissionCheck() throws Exception {
        // A player built from a stream has no snapshot exemption, so under the untrusted suite
        // getSnapshot throws SecurityException.
        Player plain = Manager.createPlayer(new TestClip(176, 144, 3, 10, 1000), "video/mpeg");
        VideoControl plainVideo = realizedVideo(plain);
        plainVideo.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
        assertThrows(SecurityException.class, () -> plainVideo.getSnapshot(null));
        plain.close();

        Player camera = Manager.createPlayer("capture://video");
        VideoControl video = realizedVideo(camera);
        video.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
        // The camera player turned the check off in its constructor, so the same call under the
        // same suite returns an image.
        assertNotNull(video.getSnapshot(null));
        camera.close();
    }
}
