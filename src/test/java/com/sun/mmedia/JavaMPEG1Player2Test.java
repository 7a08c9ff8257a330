/*
 * Tests JavaMPEG1Player2 on TestClip streams of generated MPEG-1 bytes, which are passed to
 * Manager.createPlayer as "video/mpeg". MediaTestMIDlet is booted once for the class, and its form
 * holds the video item. Each test gets a fresh Events listener, and awaiting an event takes it off
 * the record, so a later await of the same name finds the next one. Display changes are queued, so
 * screenAfter polls until the shown screen changes.
 */
package com.sun.mmedia;

import device.Boot;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import static javax.microedition.media.PlayerListener.*;
import static org.junit.Assert.*;

public class JavaMPEG1Player2Test {
    /**
     * getControl takes the fully qualified interface name, so tests append the simple name to this
     * prefix.
     */
    private static final String CTRL = "javax.microedition.media.control.";
    private static MediaTestMIDlet midlet;
    private final TestClip.Events events = new TestClip.Events();

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (MediaTestMIDlet) Boot.start(MediaTestMIDlet.class.getName());
        // screenAfter(null) waits until any screen is shown, and the assert checks that it is the
        // form, which proves startApp has run.
        assertSame(midlet.form, screenAfter(null));
    }

    /** Waits up to 5 s for the display to show another screen than the given one. */
    private static Object screenAfter(Object screen) throws InterruptedException {
        // The limit is 500 sleeps of 10 ms, about 5 s. On timeout the unchanged screen is
        // returned, so the caller's assert fails.
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == screen; i++) {
            Thread.sleep(10);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    private JavaMPEG1Player2 player(TestClip clip) throws Exception {
        JavaMPEG1Player2 p = (JavaMPEG1Player2) Manager.createPlayer(clip, "video/mpeg");
        // The listener is added before realize, so no event of the player is missed.
        p.addPlayerListener(events);
        return p;
    }

    @Test
    public void playsClipToEndOfMedia() throws Exception {
        // 3 s (75 pictures at 25 fps): it ends after start's 1 s wait
        TestClip clip = new TestClip(176, 144, 3, 75, 150000);
        JavaMPEG1Player2 p = player(clip);
        p.realize();
        assertEquals(Player.REALIZED, p.getState());
        // realize reads the whole 150000-byte stream in 64000-byte reads: 64000 + 64000 + 22000,
        // then -1 at the end.
        assertEquals("[64000, 64000, 22000, -1]", clip.reads.toString());
        VideoControl vc = (VideoControl) p.getControl(CTRL + "VideoControl");
        assertEquals(176, vc.getSourceWidth());
        assertEquals(144, vc.getSourceHeight());
        // 75 pictures at 25 fps make 3 s, which is 3000000 microseconds.
        assertEquals(3000000, p.getDuration());
        p.prefetch();
        assertEquals(Player.PREFETCHED, p.getState());
        p.start();
        assertEquals(Player.STARTED, p.getState());
        // Waiting for STARTED makes stop land while the clip plays. STOPPED then carries a media
        // time short of the end.
        events.await(STARTED);
        p.stop();
        assertEquals(Player.PREFETCHED, p.getState());
        assertTrue((Long) events.await(STOPPED) < 3000000);
        p.start();
        // The second start resumes from the stop point. END_OF_MEDIA carries the duration as a
        // Long, and the player falls back to PREFETCHED.
        assertEquals(3000000L, events.await(END_OF_MEDIA));
        assertEquals(Player.PREFETCHED, p.getState());
        p.deallocate();
        assertEquals(Player.REALIZED, p.getState());
        p.close();
        assertEquals(Player.CLOSED, p.getState());
        events.await(CLOSED);
        assertThrows(IllegalStateException.class, () -> p.start());
    }

    @Test
    public void deallocateAbortsRealizeAndBadClipFails() throws Exception {
        TestClip clip = new TestClip(176, 144, 3, 10, 1000);
        JavaMPEG1Player2 p = player(clip);
        // Controls can't be asked for before realize.
        assertThrows(IllegalStateException.class, () -> p.getControl(CTRL + "VideoControl"));
        // a deallocate while realize reads the clip
        clip.afterRead = () -> {
            assertEquals(Player.UNREALIZED, p.getState());
            p.deallocate();
        };
        // afterRead runs only after the first read, so deallocate lands in the middle of realize,
        // which then fails and leaves the player unrealized.
        assertThrows(MediaException.class, () -> p.realize());
        assertEquals(Player.UNREALIZED, p.getState());
        // the stream was rewound: a new realize gets the whole clip
        p.realize();
        // 10 pictures at 25 fps make 400000 microseconds, so the second realize read the clip from
        // its start.
        assertEquals(400000, p.getDuration());
        p.close();

        // Frame rate code 0 is forbidden in MPEG-1, so this header can't be played.
        JavaMPEG1Player2 bad = player(new TestClip(176, 144, 0, 10, 1000));
        assertThrows(MediaException.class, () -> bad.realize());
        assertEquals(Player.UNREALIZED, bad.getState());
        // the failed realize closed its channel to the native player
        Field channel = JavaMPEG1Player2.class.getDeclaredField("sc");
        channel.setAccessible(true);
        assertNull(channel.get(bad));
        assertThrows(MediaException.class, () -> Manager.createPlayer(clip, "audio/x-wav"));
        assertThrows(MediaException.class, () -> Manager.createPlayer("capture://audio"));
    }

    @Test
    public void controlsByFullName() throws Exception {
        JavaMPEG1Player2 p = player(new TestClip(176, 144, 3, 50, 4000));
        p.realize();
        VolumeControl volume = (VolumeControl) p.getControl(CTRL + "VolumeControl");
        // Levels are clamped into 0 to 100, and the level actually set is returned: 150 gives 100
        // and -5 gives 0.
        assertEquals(100, volume.setLevel(150));
        assertEquals(0, volume.setLevel(-5));
        assertEquals(0, volume.setLevel(0));
        volume.setMute(true);
        assertTrue(volume.isMuted());

        VideoControl vc = (VideoControl) p.getControl(CTRL + "VideoControl");
        // USE_DIRECT_VIDEO needs a Canvas, so a Form is refused.
        assertThrows(IllegalArgumentException.class, () -> vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, midlet.form));
        GUIControl gui = (GUIControl) p.getControl(CTRL + "GUIControl");
        Item item = (Item) gui.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
        midlet.form.append(item);
        // The video and GUI controls share one display mode, and once it is set another
        // initDisplayMode throws.
        assertThrows(IllegalStateException.class, () -> vc.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null));
        // Before any resize, the display width is the source width.
        assertEquals(176, vc.getDisplayWidth());
        vc.setDisplaySize(88, 72);
        assertSame(vc, events.await(SIZE_CHANGED));
        // events come in order: the volume's one move (100 to 0) was told before
        assertSame(volume, events.await(VOLUME_CHANGED));
        // That await took the only VOLUME_CHANGED off the record, so it was posted just once.
        assertFalse(events.names.contains(VOLUME_CHANGED));
        vc.setDisplayFullScreen(true);
        Canvas full = (Canvas) screenAfter(midlet.form);
        // Full screen fits 176:144 into the canvas. A 240x320 canvas gives min(240, 320*176/144 =
        // 391) = 240 wide, and 240*144/176 = 196.4 high, hence the delta of 1.
        assertEquals(Math.min(full.getWidth(), full.getHeight() * 176 / 144), vc.getDisplayWidth());
        assertEquals(vc.getDisplayWidth() * 144 / 176, vc.getDisplayHeight(), 1);
        events.await(SIZE_CHANGED);
        vc.setDisplayFullScreen(false);
        // Leaving full screen brings back the form and the 88x72 size set before.
        assertSame(midlet.form, screenAfter(full));
        assertEquals(88, vc.getDisplayWidth());
        assertEquals(72, vc.getDisplayHeight());

        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(vc.getSnapshot(null)));
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(vc.getSnapshot("encoding=png")));
        // Snapshots are taken at the source size, not at the 88x72 display size.
        assertEquals("176x144 176x144", jpeg.getWidth() + "x" + jpeg.getHeight() + " "
                     + png.getWidth() + "x" + png.getHeight());
        // A width parameter is refused whether it comes before or after the encoding.
        assertThrows(MediaException.class, () -> vc.getSnapshot("width=176&encoding=png"));
        assertThrows(MediaException.class, () -> vc.getSnapshot("encoding=png&width=100"));

        FramePositioningControl frames = (FramePositioningControl) p.getControl(CTRL + "FramePositioningControl");
        assertEquals(3, frames.seek(3));
        // At 25 fps a frame lasts 40000 microseconds, so frame 3 starts at 120000.
        assertEquals(120000, frames.mapFrameToTime(3));
        // Skipping 2 from frame 3 lands on frame 5, which is 5 * 40000 = 200000 microseconds.
        assertEquals(2, frames.skip(2));
        assertEquals(200000, p.getMediaTime());
        assertEquals(5, frames.mapTimeToFrame(200000));
        assertEquals(-1, frames.mapFrameToTime(-1));
        assertEquals(-1, frames.mapTimeToFrame(-1));

        RateControl rate = (RateControl) p.getControl(CTRL + "RateControl");
        // Rates are in thousandths of a percent: 50000 is half speed and 100000 is normal speed.
        assertEquals(50000, rate.setRate(50000));
        assertEquals(50000, rate.getRate());
        rate.setRate(100000);

        // 2 s of clip, stopping at 1.5 s
        StopTimeControl stop = (StopTimeControl) p.getControl(CTRL + "StopTimeControl");
        // The skip left the clip at 0.2 s, so it is rewound before the stop-time run.
        p.setMediaTime(0);
        stop.setStopTime(1500000);
        p.start();
        assertEquals(1500000L, events.await(STOPPED_AT_TIME));
        assertEquals(Player.PREFETCHED, p.getState());
        // Once reached, the stop time resets, so a new start isn't stopped again.
        assertEquals(StopTimeControl.RESET, stop.getStopTime());
        long t = p.getTimeBase().getTime();
        Thread.sleep(50);
        // Two readings 50 ms apart are the same, so the time base doesn't run while the player is
        // stopped.
        assertEquals(t, p.getTimeBase().getTime());
        p.close();

        // A new player is used because the first one's display mode is already set to GUI
        // primitive.
        JavaMPEG1Player2 direct = player(new TestClip(176, 144, 3, 10, 1000));
        direct.realize();
        VideoControl dvc = (VideoControl) direct.getControl(CTRL + "VideoControl");
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        // USE_DIRECT_VIDEO on a Canvas returns null, and the video is drawn on that canvas.
        assertNull(dvc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas));
        dvc.setDisplayLocation(10, 20);
        assertEquals(10, dvc.getDisplayX());
        assertEquals(20, dvc.getDisplayY());
        direct.close();
    }
}
