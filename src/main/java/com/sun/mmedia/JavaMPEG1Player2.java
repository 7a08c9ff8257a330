package com.sun.mmedia;

import com.sun.kvem.DeviceConfiguration;
import com.sun.midp.io.j2me.socket.Protocol;
import com.sun.midp.security.ImplicitlyTrustedClass;
import com.sun.midp.security.SecurityToken;
import com.sun.mmedia.protocol.LocatorParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.SourceStream;

public class JavaMPEG1Player2 extends BasicPlayer implements RateControl, ImplicitlyTrustedClass {

    // Supported controls
    private static final String[]allCtrls = { "FramePositioningControl", "GUIControl", "MetaDataControl", "RateControl", "RecordControl", "StopTimeControl", "VideoControl", "VolumeControl" };

    /** Internal state while realize() is in progress; reported as UNREALIZED by getState().
    **/
    private static int REALIZING = 150;

    private Object streamLock = new Object();

    /**
     * Indicates true content length of this media
     */
    private long contentLength;

    public static final boolean DEBUG = true;

    /**
     * Sets the <code>TimeBase</code> for this <code>Player</code>.
     *
     * @see TimeBase
     */
    public void setTimeBase(TimeBase master)
         throws MediaException
    {
	super.setTimeBase(master);
    }

     /**
      * Causes the <code>Player</code> to reach a <code>REALIZED</code>
      * state from where it can subsequently reach a
      * <code>PREFETCHED</code> state.
      *
      * @exception MediaException Thrown if the <code>Player</code>
      * could not acquire or initialize enough resources to display the
      * media. Typically, this exception could be raised because the media
      * is in use by another <code>Player</code>.
      * @exception SecurityException Thrown in a MIDP environment if the
      * calling MIDlet suite does not have permission to access this
      * <code>Player</code>'s media.
      *
      * @see javax.microedition.media.Player#prefetch
      * @see #deallocate
      */
    public synchronized void realize()
         throws MediaException
    {
	chkClosed(false);

	if (state >= Player.REALIZED) {
	    return;
	}

	checkPermissions();

	synchronized(streamLock) {
	    // While REALIZING, getState still reports UNREALIZED, and deallocate uses this value to
	    // tell an in-progress realize from a finished one.
	    state = REALIZING;

	    if ((source != null) && (stream == null)) {
		stream = source.getStreams()[0];
	    }
	}

	try {
	    doRealize();
	} catch (MediaException me) {
	    // A failure after the channel was opened closes it; an abort has closed it already.
	    if (sc != null) {
		doClose();
	    }
	    state = Player.UNREALIZED;
	    throw me;
	}

	// deallocate may have set the state to UNREALIZED while doRealize ran. Only a realize that is
	// still REALIZING is promoted, so an aborted one stays UNREALIZED.
	if (state == REALIZING) {
	    state = Player.REALIZED;
	}
    }

   /**
     * Deallocate the resources allocated by this <code>Player</code>.
     *
     * <p>The <code>Player</code> attempts to return to the
     * <code>UNREALIZED</code> state. After the <code>deallocate</code>
     * method returns, this <code>Player</code> should have released
     * its resources and be in the <code>UNREALIZED</code> state.
     *
     * <p>Note that the <code>realize</code> method may be time consuming,
     * thus we notify the realize thread, which will attempt to return
     * to the <code>UNREALIZED</code> state, but is not guaranteed that
     * the state will change immediately.
     *
     * @see #realize
     */
    public void deallocate() {
	loopAfterEOM = false;

	// This branch does not take the player monitor, because realize holds it for the whole
	// transfer. Setting the state first and then the abort flag under streamLock lets the
	// realizing thread notice between chunks.
	if (state == REALIZING) {
	    state = Player.UNREALIZED;

	    synchronized(streamLock) {
		requestAbortRealize();

		// A seekable stream is rewound so a later realize reads from the start. Otherwise the
		// source is disconnected, which also clears source and stream.
		if ((stream != null) && (stream.getSeekType() != SourceStream.NOT_SEEKABLE)) {
		    try {
			stream.seek(0);
		    } catch (IOException ioe) {
			closeStream();
		    }
		} else {
		    // close the stream to park the data read thread
		    closeStream();
		}
	    }
    	} else {
    	    synchronized(this) {
        	chkClosed(false);

   		if (state <= Player.REALIZED) {
	    	    return;
	    	}


		// A started player is stopped before native deallocation. A failed stop is ignored and
		// deallocation goes ahead.
		if (state == Player.STARTED) {
		    try {
			stop();
	    	    } catch (MediaException me) {
			// ignore this exception, the sequence in stop() would fail if the state is not acceptable.
		    }
		}

		doDeallocate();
		state = Player.REALIZED;

	    }
	}
    }

    private void closeStream() {
	if (source != null) {
	    source.disconnect();
	}
	source = null;
	stream = null;
    }

    public int getState() {
	int currentState = state;

	return currentState != REALIZING ? currentState : Player.UNREALIZED;
    }

    /**
     * Native setup functions.
     */
    private static native int nGetPort();
    private static native boolean nClosePort();
    private static native boolean nOpen(int instance, String type, long len, int bufSize);
    protected static final native boolean nInit(int instance);
    protected static final native boolean nRealize(int instance);
    private static native boolean nPrefetch(int instance);
    private static native boolean nStart(int instance);
    private static native boolean nStop(int instance);
    private static native boolean nDeallocate(int instance);
    private static native boolean nClose(int instance);

    /**
     * Native volume, display and snapshot functions.
     */
    protected static final native void nSetMute(int instance, boolean mute);
    private static native boolean nIsMuted(int instance);
    private static native int nSetLevel(int instance, int level);
    private static native int nGetLevel(int instance);
    private static native boolean nInitDisplayMode(int instance, int wid, String name);
    private static native void nSetVisible(int instance, boolean vis);
    protected static final native int nGetWidth(int instance);
    protected static final native int nGetHeight(int instance);
    private static native int nSetBounds(int instance, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh);
    private static native int nGetSnapshot(int instance, int w, int h, int encoding, int quality, byte [] snap);
    private static native int nGetScreenWidth();
    private static native int nGetScreenHeight();
    private static native int nGetScreenOffsetX();
    private static native int nGetScreenOffsetY();
    private static native int nGetDisplayWidth();
    private static native int nGetDisplayHeight();

    /**
     * Native timing and frame positioning functions, the latter used by FramePositioningCtrl.
     */
    private static native long nSetMediaTime(int instance, long now);
    private static native long nGetMediaTime(int instance);
    private static native int nSeek(int instance, int frame);
    private static native int nSkip(int instance, int framesToSkip);
    private static native long nMapFrameToTime(int instance, int frame);
    private static native int nMapTimeToFrame(int instance, long mediaTime);

    /**
     * Native duration
     */
    private static native long nGetDuration(int instance);

    /**
     * Native stoptime stuff...
     */
    private static native boolean nSetStopTime(int instance, long stopTime);

    private static native int nSetRate(int instance, int millirate);
    private static native int nGetRate(int instance);
    private static native int nGetMaxRate(int instance);
    private static native int nGetMinRate(int instance);

    private long duration = -1;

    private boolean interrupted;
    private boolean started;

    // Size of the chunks used to deliver media data to the native player
    private static int bufferSize = 64000;
    private static byte[] buffer;

    // Identifies this player to the native layer
    protected int instance;

    // The width and height of the video before any explicit scaling.
    int videoWidth;
    int videoHeight;

    private static boolean IS_LINUX = DeviceConfiguration.getProperty("com.sun.kvem.midp.MIDP.OS_NAME").indexOf("Linux") != -1;
    private static boolean IS_SUNOS = DeviceConfiguration.getProperty("com.sun.kvem.midp.MIDP.OS_NAME").indexOf("SunOS") != -1;

    private static int SCREEN_WIDTH = nGetScreenWidth();
    private static int SCREEN_HEIGHT = nGetScreenHeight();
    private static int CANVAS_HEIGHT = SCREEN_HEIGHT;
    private static int DISPLAY_WIDTH = nGetDisplayWidth();
    private static int DISPLAY_HEIGHT = nGetDisplayHeight();

    //Constants to notify player for abnormal events
    private static final int STREAM_END_OF_MEDIA    = -1;
    private static final int STREAM_STOPPED_AT_TIME = -2;
    private static final int STREAM_ERROR           = -3;
    private static final int STREAM_DURATION_UPDATED = -4;

    //  Constants to be used with nGetSnapshot
    private static final int JPEG_FORMAT = 0;
    private static final int PNG_FORMAT  = 1;

    /**
     * Instance variables for the communications channel
     */
    private Protocol sc;
    private DataOutputStream movieOutStream;
    private DataInputStream eventInStream;
    protected Thread eventInThread;

    protected static Object movieOutLock = new Object();
    protected Object eventInLock = new Object();

    private MMItem mmItem = null;

    // Display bounds; the tmp values keep them while in full screen mode
    int dx;
    int tmpdx;
    int dy;
    int tmpdy;
    int dw;
    int tmpdw;
    int dh;
    int tmpdh;



    /**
     * Set to request that an ongoing realize be aborted.
     */
    protected boolean abort = false;


    private boolean fsmode;
    private boolean pvis;
    private Object dispBoundsLock = new Object();

    private static SecurityToken classSecurityToken;


    /**
     * Initializes the security token for this class. Only the first
     * call takes effect.
     */
    public final void initSecurityToken(SecurityToken token) {
	// The first token given is kept for all instances. It is used to open the local socket.
	if (classSecurityToken == null) {
	    classSecurityToken = token;
	}
    }

    // Controls
    private VolumeControl volumeControl;
    private VideoControl videoControl;
    private FramePositioningControl framePositionControl;
    private StopTimeControl stopTimeControl;

    private static String focusLabel;
    private static String zoomLabel;

    // Static initializer for setting up the VideoControlProxyImpl class
    static {
        // Loading this class installs the proxy through which snapshot permission can be disabled.
        VideoControlProxy.vidCtrProxy = new VideoControlProxyImpl();
    }

    public JavaMPEG1Player2() {
	super(allCtrls, null);
	// hashCode is the key that identifies this player in every native call.
	instance = hashCode();
    }

    protected JavaMPEG1Player2(String[] controls, int[] fps) {
	super(controls == null ? allCtrls : controls, fps);
	instance = hashCode();
    }

  /**
    * Abort realize thread due to deallocate call.
    *
    */
    protected void abortRealize() throws MediaException {
	// The flag is cleared before throwing, so a later realize on this player is not aborted at
	// once.
	synchronized(streamLock) {
	    doClose();

	    abort = false;

	    throw new MediaException("realize aborted");
	}
    }

   /**
    * Actually do the work of realizing the <code>Player</code>. Since
    * large files would take an unacceptible amount of time to handle, we
    * must divide the work into chunks and check for an early deallocation
    * request.
    */
    protected void doRealize() throws MediaException {
	synchronized(streamLock) {
	    // The abort flag is checked between each blocking step. abortRealize tears down the
	    // channel and throws, and realize turns that into a return to UNREALIZED.
	    if (abort) {
		abortRealize();
	    }

	    contentLength = stream.getContentLength();

	    if (contentLength == -1) {
	        // Unknown length. So use a large number and read until EOF
	        contentLength = Long.MAX_VALUE;
	    }
	}

	// movieOutLock is static, so only one player at a time delivers media data. That is what lets
	// every instance share the single static buffer below without copies overwriting each other.
	synchronized(movieOutLock) {
	    int port = nGetPort();

	    if (port <= 0 || !nOpen(instance, source.getContentType(), contentLength, bufferSize)) {
	        throw new MediaException("Unable to get port for socket connection");
	    }

	    if (abort) {
		abortRealize();
	    }

	    // Open the movie out and event in socket connections
	    try {
		sc = new Protocol();

		// The native player serves media and events over one local socket on the port from
		// nGetPort. Media goes out on the output stream, and events come back on the input stream
		// of the same connection.
		sc.openPrim(classSecurityToken, "//127.0.0.1:" + port, Connector.READ_WRITE, false);
		sc.setSocketOption(SocketConnection.DELAY, 1);

		movieOutStream = new DataOutputStream(sc.openOutputStream());
		eventInStream = new DataInputStream(sc.openInputStream());
	    } catch (IOException ioe) {
	        throw new MediaException("Unable to open socket connection: " + ioe.getMessage());
	    }

	    if (abort) {
		abortRealize();
	    }


	    if (!nInit(instance)) {
		throw new MediaException("Failed to init JMF MpxPlayer");
	    }

	    if (abort) {
		abortRealize();
	    }

	    try {
		source.start();
	    } catch (IOException ioe) {
		throw new MediaException(ioe.getMessage());
	    }

	    long len = 0;
	    int offset = 0;

	    // Deliver the media data...
	    try {
		// Make movie data transfer buffer if haven't created already
		if (buffer == null) {
		    buffer = new byte[bufferSize];
		}

		len = contentLength;

		// Media is pushed in chunks of at most bufferSize bytes, with an abort check before each
		// read, so a deallocate can stop a long transfer between chunks. With contentLength 150000
		// the reads ask for 64000, 64000 and then 22000 bytes.
		while (len > 0) {
		    int actualRead;
		    int toRead = len >= bufferSize ? bufferSize : (int) len;

		    synchronized(streamLock) {
			if (abort) {
			    abortRealize();
			}

			actualRead = stream.read(buffer, offset, toRead);
		    }

		    if (actualRead == -1) {
			if (len > 0) {
			    // On early EOF, contentLength becomes the number of bytes actually delivered. With
			    // an unknown length (Long.MAX_VALUE) and 150000 bytes read, len is MAX_VALUE -
			    // 150000, so contentLength ends at 150000.
			    contentLength -= len;
			}
			break;			// EOF before expected
		    }

		    len -= actualRead;
		    movieOutStream.write(buffer, 0, actualRead);
		}
	    } catch (MediaException me) {
	        throw me;
	    } catch (IOException ioe) {
	        throw new MediaException("Unable to realize, Failed to deliver media data: " + ioe.getMessage());
	    }
        }

	if (abort) {
	    abortRealize();
	}

        // Realize the native player
	if (!nRealize(instance)) {
	    throw new MediaException("Failed to realize JMF MpxPlayer");
	}

	// A deallocate that came while the native player realized aborts it too.
	if (abort) {
	    abortRealize();
	}

	// The height is only queried when the media has a video width.
	videoWidth = nGetWidth(instance);
	if (videoWidth != 0) {
	    videoHeight = nGetHeight(instance);
	}

	// Make and start the event thread incase we haven't already
	synchronized(eventInLock) {
	    if (eventInThread == null) {
		eventInThread = new EventInThread(this);
		eventInThread.start();
	    }
	}
    }


   /**
    * Request realize thread to abort by setting a flag that is checked periodically
    * in doRealize
    */
    protected final void requestAbortRealize() {
    	abort = true;
    }


    protected void doPrefetch() throws MediaException {
	if (!nPrefetch(instance))
	    throw new MediaException("Unable to prefetch");
    }

    protected boolean doStart()
    {
	// The started flag makes repeated starts a no-op and is set only after the native start
	// succeeds.
	if (started) {
	    return true;
	}

	if (!nStart(instance)) {
	    System.err.println("Failed to start JMF MpxPlayer");
	    return false;
	}

	started = true;
	// On Linux and Solaris, give the native engine a second to come up.

	if (IS_LINUX || IS_SUNOS) {
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		System.err.println(e.getMessage());
	    }
	}

	return true;
    }

    protected void doStop() throws MediaException
    {
	// nothing to do if the native player is not running
	if (!started) {
	    return;
	}

        // Tell the native player to stop
	if (!nStop(instance)) {
	    throw new MediaException("Failed to stop JMF MpxPlayer");
	}

	started = false;
    }

    protected void doDeallocate() {

	if (!nDeallocate(instance)) {
	    System.err.println("Failed to deallocate JMF MpxPlayer");
	}
    }

    protected void doClose() {
	mmItem = null;

	// A direct video painter leaves its canvas.
	if (videoControl != null) {
	    ((VidCtrl) videoControl).close();
	}

	// Each resource is closed in its own try, so one failure does not leave the others open.
	// Fields are nulled so a repeated doClose skips them.
	try {
	    if (movieOutStream != null) {
		movieOutStream.close();
		movieOutStream = null;
	    }
	} catch (IOException ioe) {
	    // Only report the error and keep tearing down
	    System.err.println("MPEG Player failed to close communication channel: " + ioe.getMessage());
	}

	try {
	    if (eventInStream != null) {
		eventInStream.close();
		eventInStream = null;
	    }
	} catch (IOException ioe) {
	  // Only report the error and keep tearing down
	  System.err.println("MPEG Player failed to close communication channel: " + ioe.getMessage());
	}

	try {
	    if (sc != null) {
		sc.close();
		sc = null;
	    }
	} catch (IOException ioe) {
	    // Only report the error and keep tearing down
	    System.err.println("MPEG Player failed to close communication channel: " + ioe.getMessage());
	}

	nClose(instance);

	if (!nClosePort()) {
	    System.err.println("Failed to close VideoBridge server socket");
	}
    }

    protected long doSetMediaTime(long now) throws MediaException {
	long mediaTime = nSetMediaTime(instance, now);
	if (mediaTime < 0) {
	    throw new MediaException("Error setting media time");
	}

	return mediaTime;
    }

    protected long doGetMediaTime() {
	return nGetMediaTime(instance);
    }

    protected long doGetDuration() {
	return nGetDuration(instance);
    }

    protected Control doGetControl(String type) {
	// Only fully qualified names under javax.microedition.media.control are matched, and anything
	// else returns null. GUIControl and VideoControl share one instance.
	if (type.startsWith("javax.microedition.media.control.")) {
	    type = type.substring("javax.microedition.media.control.".length());

	    if (type.equals("StopTimeControl")) {
		return this;
	    } else if (type.equals("RateControl")) {
		return this;
	    } else if (type.equals("GUIControl") || type.equals("VideoControl")) {
		if (videoControl == null) {
		    videoControl = new VidCtrl();
		}
		return videoControl;
	    } else if (type.equals("FramePositioningControl")) {
		if (framePositionControl == null) {
		    framePositionControl = new FramePositioningCtrl();
		}
		return framePositionControl;
	    } else if (type.equals("VolumeControl")) {
		if (volumeControl == null) {
		    volumeControl = new VolumeCtrl();
		}
		return volumeControl;
	    }
	}

	return null;
    }

   /**
    * Send a SizeChangedEvent to any listeners when the display size changes.
    */
    void sendSCE() {
	sendEvent(PlayerListener.SIZE_CHANGED, videoControl);
    }

  /**
    * A function to set the Stop time
    */
    public void doSetStopTime(long stopTime) {
	if (!nSetStopTime(instance, stopTime)) {
	    System.err.println("Failed to set StopTime in JMF MpxPlayer");
	}
    }

    public int setRate(int millirate) {
        return nSetRate(instance, millirate);
    }

    public int getRate() {
        return nGetRate(instance);
    }

    public int getMaxRate() {
        return nGetMaxRate(instance);
    }

    public int getMinRate() {
        return nGetMinRate(instance);
    }

    public void setMmItemLabel(int focus) {
        if (mmItem != null) {
            // Only the listed focus values get a label, and any other value clears it. The current
            // zoom label is appended after a space.
            switch (focus) {
            case -1005:
                focusLabel = "F/A(L)";
                break;
            case -1000:
                focusLabel = "F/A";
                break;
            case 1000:
                focusLabel = "F/M1";
                break;
            case 2000:
                focusLabel = "F/M2";
                break;
            case 4000:
                focusLabel = "F/M3";
                break;
            case Integer.MAX_VALUE:
                focusLabel = "F/M4";
                break;
            default:
                focusLabel = "";
            }

            mmItem.setLabel(focusLabel +
                            (zoomLabel != null ? " " + zoomLabel : ""));
            mmItem.mmRepaint();
        }
    }

    public void setMmItemLabel(int opticalZoom, int digitalZoom) {
        if (mmItem != null) {
            // Zoom values are percentages, where 100 means 1x. Optical 200 with digital 150 gives
            // zoom 3.0 and the label "*3.0 DZ*1.5". Optical 200 with digital 100 gives "*2.0", and
            // 100 with 100 gives an empty label.
            float zoom = (float)((opticalZoom / 100.0) * (digitalZoom / 100.0));

            if (digitalZoom != 100) {
                zoomLabel = "*" + zoom + " DZ*" + (digitalZoom / 100.0);
            } else {
                zoomLabel = (zoom != 1.0) ? "*" + zoom : "";
            }

            String label = (focusLabel != null ? focusLabel + "  " : "") + zoomLabel;
            mmItem.setLabel(label);
            mmItem.mmRepaint();
        }
    }

    class MMItem extends MMCustomItem {
	private int savedX, savedY, savedW, savedH;

        public MMItem() {
	    super("");
        }

        void mmRepaint() {
            try {
                invalidate();
                repaint();
            } catch (Exception e) {
                 System.err.println("run-time exception during MMItem repaint");
            }
        }

        protected void paint(Graphics g, int w, int h) {
	    // Don't do anything if we're not visible
	    if (!pvis) {
		return;
	    }

	    // Clip the video against the current clip area and draw it
	    // at the item's translated location.

	    int tx = g.getTranslateX();
	    int ty = g.getTranslateY();
	    int cy = g.getClipY();
	    int ch = g.getClipHeight();
	    int dstY = 0, dstH = dh;
	    int srcX = 0, srcY = 0, srcW = videoWidth, srcH = videoHeight;

	    if (cy > dh) {
		// Completely clipped from below
	 	return;
	    }

	    if (-cy > ch) {
		// Completely clipped from above
	 	return;
	    }

	    dstY = ty;

	    if (cy > 0) {

	 	// clipped from above
	 	dstY += cy;
	 	dstH -= cy;
	 	if ((dstH > ch)) {
	    	    dstH = ch;
	 	}
	 	if (dstY + dstH > CANVAS_HEIGHT) {
	            dstH = CANVAS_HEIGHT - dstY;
		}

	        // Clipped from above: the hidden top rows are dropped from the source in proportion to
	        // the scale. With videoHeight 240, dh 120, cy 30 and a tall clip, dstH is 90, srcY =
	        // 240 - 90*240/120 = 60 and srcH is 180.
	        srcY = videoHeight - dstH * videoHeight/dh ;
	        srcH -= srcY;
	    } else {
	        if (dstH > cy + ch) {

	    	    // clipped from below
        	    dstH = cy + ch;
	    	    if (dstY + dstH > CANVAS_HEIGHT) {
	                dstH = CANVAS_HEIGHT - dstY;
		    }
	            // Clipped from below: the source keeps its top and loses the bottom rows. With
	            // videoHeight 240, dh 120, cy 0 and ch 80, dstH is 80, srcH = 240 - 80 = 160 and
	            // srcY goes back to 0.
	            srcY = -(videoHeight - dstH * videoHeight/dh);
	            srcH += srcY;
		    srcY= 0;
	        }
	    }

	    if ((dw > SCREEN_WIDTH)){
	        dw = SCREEN_WIDTH;
	    }

	    if (dstH == 0) {
	        return;
	    }

	    if (dstY + dstH > CANVAS_HEIGHT) {
	        dstH = CANVAS_HEIGHT - dstY;
	    }


            nSetBounds(instance, srcX, srcY, srcW, srcH, tx, dstY, dw, dstH);
            nSetVisible(instance, true);

            // invalidate is requested only when the item's position or size really changed, so a
            // repaint does not set off another layout pass every time.
            if (tx != savedX || ty != savedY || w != savedW || h != savedH) {
                savedX = tx;
                savedY = ty;
                savedW = w;
                savedH = h;
                invalidate();
            }
        }

        protected int getMinContentWidth() {
            return 16;
        }

        protected int getMinContentHeight() {
            return 16;
        }

        protected int getPrefContentWidth(int h) {
	    return dw;
        }

        protected int getPrefContentHeight(int w) {
	    return dh;
        }

        protected void hideNotify() {
            nSetVisible(instance, false);
	    // Zero bounds together with visible false keep the native video from staying on screen
	    // while the item is hidden.
	    nSetBounds(instance, 0, 0, 0, 0, 0, 0, 0, 0);
	    super.hideNotify();
        }
    }


    // Class implementing the MMAPI 1.1 VolumeControl type
    class VolumeCtrl implements VolumeControl {
	public void setMute(boolean mute) {
	    nSetMute(instance, mute);
	}

	public boolean isMuted() {
	    return nIsMuted(instance);
	}

	public int setLevel(int level) {
	    if (level < 0) {
		level = 0;
	    } else if (level > 100) {
		level = 100;
	    }

	    // The level is read before setting it, so VOLUME_CHANGED is sent only when the native
	    // level actually moves. The request is first clamped to 0..100.
	    final int currentLevel = getLevel();
	    final int newLevel = nSetLevel(instance, level);

	    if (currentLevel != newLevel) {
		sendEvent(PlayerListener.VOLUME_CHANGED, this);
	    }

	    return newLevel;
	}

	public int getLevel() {
	    return nGetLevel(instance);
	}
    }


    // Class implementing the MMAPI 1.1 VideoControl type
    class VidCtrl implements VideoControl, MIDPVideoPainter {

        private Canvas canvas;
        private boolean cvis;
        private boolean closed;
        private int mode = -1;
	private MMHelper mmh = null;

	/**
	 * The initial display size is the video size capped to the screen, taken from videoWidth and
	 * videoHeight as they are when the control is built.
	 */
	VidCtrl() {
	    // Get the minimum between our videoSize and the screen width
	    dw = (videoWidth > SCREEN_WIDTH)? SCREEN_WIDTH : videoWidth;

	    // Get the minimum between our videoSize and the screen height
	    dh = (videoHeight > SCREEN_HEIGHT)? SCREEN_HEIGHT : videoHeight;
        }


        // throw IllegalStateException if initDisplayMode has not been called
        private void checkState() {
	    if (mode == -1) {
		throw new IllegalStateException("initDisplayMode not called yet");
	    }
        }


        /**
         * The display mode can be set only once. Direct video needs a Canvas and an MMHelper,
         * registers this painter for that canvas and starts hidden. GUI primitive mode accepts
         * null or the Item class name and returns a new MMItem.
         */
        public Object initDisplayMode(int mode, Object container) {
	    if (this.mode != -1) {
		throw new IllegalStateException("mode already set");
	    }

	    if (mode == VideoControl.USE_DIRECT_VIDEO) {
  	    	if (!(container instanceof Canvas)) {
		    throw new IllegalArgumentException("container needs to be a Canvas for USE_DIRECT_VIDEO");
		}

		if (mmh == null) {
		    mmh = MIDPRendererCanvasBuddy.getMMHelper();
		    if (mmh == null) {
			throw new RuntimeException("initDisplayMode: unable to set the display mode");
		    }
		}

	    	this.mode = mode;
	    	fsmode = false;
	    	cvis = true;

		canvas = (Canvas)container;

		nInitDisplayMode(instance, mode, "Canvas" + Integer.toHexString(container.hashCode()));

		// Register this canvas in the canvas registry
		mmh.registerPlayer(canvas, this);
		setVisible(false);
	    } else if (mode == GUIControl.USE_GUI_PRIMITIVE) {
		if (container != null) {
		    // we don't accept any other container but a custom Item
		    if (!(container instanceof String) || !container.equals("javax.microedition.lcdui.Item")) {
		    	throw new IllegalArgumentException("container not valid");
		    }
		}

		this.mode = mode;
		fsmode = false;
		cvis = true;

		mmItem = new MMItem();

		nInitDisplayMode(instance, mode, ":" + Integer.toHexString(mmItem.hashCode()));

		nSetBounds(instance, 0, 0, 0, 0, 0, 0, 0, 0);
		setVisible(true);

		return mmItem;
	    } else {
		throw new IllegalArgumentException("unsupported mode");
	    }

	    return null;
        }

        public void setDisplayLocation(int x, int y) {
	    checkState();

	    if (mode == VideoControl.USE_DIRECT_VIDEO) {
	         // In full-screen mode the location is stored for later and nothing is drawn. It takes
	         // effect when full screen ends. In GUI primitive mode the location is ignored.
	         if (fsmode) {
	             synchronized (dispBoundsLock){
		         tmpdx = x;
		         tmpdy = y;
	             }
	         } else {
	             synchronized (dispBoundsLock){
	         	 dx = x;
	         	 dy = y;
	     	     }
	     	     clipAndDraw(dx, dy, dw, dh);
		 }
	    }

        }

      /**
       * The method that really draws the video image to physical screen. It
       * also clips the destination and source co-ordinates if they fall outside
       * the clipping area.
       *
       * @param dx Destination location.
       * @param dy Destination location.
       * @param dw Destination width.
       * @param dh Destination height.
       *
       * @see javax.microedition.media.control.VideoControl
       *
       */
       private void clipAndDraw(int dx, int dy, int dw, int dh) {
	   if (pvis && cvis) {
	        int sx, sy, sw, sh, dstX, dstY, dstW, dstH;
		sx = sy = 0;
		sw = videoWidth;
		sh = videoHeight;

		dstX = dx;
		dstY = dy;
		dstW = dw;
		dstH = dh;

	        //Clip the drawing now by adjusting the source and destination
	        //co-ordinates and widths
		if (dstX < 0) {
		    // Off-screen parts of the destination are cut from the source at the same scale. With
		    // videoWidth 176, dw 352 and dstX -40, sx = 40*176/352 = 20, sw is 156 and dstW is
		    // 312.
		    sx = (-dstX * videoWidth)/dw;
		    sw -= sx;
		    dstW += dstX; //since dstX is -ve

		    dstX = 0;
		}

		if (dstY < 0) {
		    sy = (-dstY * videoHeight)/dh;
		    sh -= sy;
		    dstH += dstY; //since dstY is -ve

		    dstY = 0;
		}

		// The right and bottom edges are clipped against the screen width and the canvas height,
		// which are read once from native code when the class loads.
		if ((dstX + dstW) > SCREEN_WIDTH) {
		    int diff = (dstW + dstX) - SCREEN_WIDTH;
		    sw -= (diff * videoWidth)/dw;
		    dstW -= diff;
		}

		if ((dstY + dstH) > CANVAS_HEIGHT) {
		    int diff = (dstH + dstY) - CANVAS_HEIGHT;
		    sh -= (diff * videoHeight)/dh;
		    dstH -= diff;
		}

	        nSetBounds(instance, sx, sy, sw, sh, dstX, dstY, dstW, dstH);
	        nSetVisible(instance, true);
	    }
        }




        public int getDisplayX() {
	    return dx;
        }

        public int getDisplayY() {
	    return dy;
        }

	// Draws the video when we're in direct video mode
	public void paintVideo(Graphics g) {
	        clipAndDraw(dx, dy, dw, dh);
        }

	public void showVideo() {
	    if ((canvas != null) && !cvis) {
		cvis = true;
	    	canvas.repaint();
	    }
        }

	public void hideVideo() {
	    if ((canvas != null) && cvis) {
		cvis = false;
	    	canvas.repaint();
	    }
        }

        public void setHasTitle(boolean hasTitle) {
        }

        public void setHasTicker(boolean hasTicker) {
        }

        public void setVisible(boolean visible) {
	    checkState();

	    pvis = visible;
	    // Enable or disable the video output
	    nSetVisible(instance, visible);
	    // And redraw the specific location, if any
	    if (canvas != null) {
	        canvas.repaint();
	    } else if (mmItem != null) {
	        mmItem.mmRepaint();
	    }
        }

	        /**
		* Sets the display size.
	        * @param width the width of the video image to be displayed
	        * @param height the height of the video image to be displayed
	        * @exception MediaException if the display size cannot be set
		*/

        public void setDisplaySize(int width, int height) throws MediaException {
	    checkState();

	    if (width < 1 || height < 1) {
	    	throw new IllegalArgumentException("Invalid size");
	    }


	    if (mode == GUIControl.USE_GUI_PRIMITIVE && width > SCREEN_WIDTH) {
		width = SCREEN_WIDTH;
	    }


	    // The size is compared with the displayed bounds even in full-screen mode. There no event
	    // is sent here, and setDisplayFullScreen sends one when it returns.
	    boolean sizeChanged = (dw != width) || (dh != height);
	    if (fsmode) {
	        synchronized (dispBoundsLock) {
			tmpdw = width;
			tmpdh = height;
	        }
	    } else {
	        synchronized (dispBoundsLock) {
			dw = width;
			dh = height;
		}

		if (pvis) {
		    if (mmItem != null) {
		        mmItem.mmRepaint();
		    } else if (cvis) {
		        canvas.repaint();
	    	    }
	        }
	    }

	    if (sizeChanged) {
		if (!fsmode) {
		    sendSCE();
		}
	    }
        }


        public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
	    checkState();

	    if (fsmode == fullScreenMode) {
	        // no change!
	        return;
	    }

	    fsmode = fullScreenMode;

	    if (fsmode) {
	        // The windowed bounds are saved in the tmp fields and restored when full screen is
	        // left. Calls made meanwhile only update the tmp copies.
	        synchronized (dispBoundsLock) {
	            tmpdx = dx;
		    tmpdy = dy;
		    tmpdw = dw;
		    tmpdh = dh;
		}

	        if (mode == VideoControl.USE_DIRECT_VIDEO) {
                    canvas.setFullScreenMode(true);
	        } else {
		    canvas = mmItem.toFullScreen(this, this);
		    if (canvas == null) {
			return;
		    }
	        }

	        synchronized (dispBoundsLock) {
		    dx = 0;
		    dy = 0;

		    int scrw = canvas.getWidth();
		    int scrh = canvas.getHeight();

		    // This fits the video to the canvas and keeps its aspect ratio, centring it on the
		    // axis with spare room. Canvas 240x320 with video 176x144: dw = 320*176/144 = 391 >
		    // 240, so dw becomes 240, dh = 240*144/176 = 196 and dy = (320-196)/2 = 62.
		    dw = (scrh * videoWidth/videoHeight) ;

		    if (dw > scrw) {
		        dw = scrw ;
		        dh = (scrw * videoHeight/videoWidth) ;
		        dy = (scrh - dh) /2;
		    } else {
		        dh = scrh;
		        dx = (scrw - dw) / 2;
		    }
		}

	        if (cvis) {
	            canvas.repaint();
	        }
	    } else {
	        synchronized (dispBoundsLock) {
		    dx = tmpdx;
		    dy = tmpdy;
		    dw = tmpdw;
		    dh = tmpdh;
		}

	        if (mode == VideoControl.USE_DIRECT_VIDEO) {
	            canvas.setFullScreenMode(false);
	            if (pvis && cvis) {
		        canvas.repaint();
		    }
	        } else {
		    mmItem.toNormal();
		    canvas = null;

		    if (pvis) {
			mmItem.mmRepaint();
		    }
	        }
	    }

	    sendSCE();
        }


        public int getDisplayWidth() {
	    checkState();

	    return dw;
        }


        public int getDisplayHeight() {
	    checkState();

	    return dh;
        }


        public int getSourceWidth() {
	    return videoWidth;
        }

        public int getSourceHeight() {
	    return videoHeight;
        }


        public byte [] getSnapshot(String imageType) throws MediaException, SecurityException {
	    checkState();

	    // The permission check can be disabled through VideoControlProxy
	    if (!ammsCamera) {
		PermissionAccessor.checkPermissions(7);
	    }

	    int snapshotSize;
	    int encoding;
	    int quality;

	    if (imageType == null) {
		encoding = JPEG_FORMAT;
		quality = 80;
	        // These byte sizes are upper estimates for the encoded image that native code writes
	        // into. For 176x144, JPEG gets 176*144*4 = 101376 and PNG gets (176*3+6)*144+63 =
	        // 76959.
	        snapshotSize = videoWidth * videoHeight * 4;
	    } else {
		LocatorParser lp = new LocatorParser(imageType);
		String key = lp.getParameter();

		// The first parameter must be encoding. Later quality must lie in 1..100, and width and
		// height must equal the source size. Any other key is ignored.
		if((key == null) || !key.equals("encoding")) {
    		    throw new MediaException("Expected 'encoding' property.");
		}

		String value = lp.getValue();

	        if (value.equals("jpeg")) {
		    encoding = JPEG_FORMAT;
		    quality = 80;
    	            snapshotSize = videoWidth * videoHeight * 4;
		} else if (value.equals("png")) {
		    encoding = PNG_FORMAT;
		    quality = 100;
		    snapshotSize = (videoWidth * 3 + 6) * videoHeight + 63;
	        } else {
		    throw new MediaException("Invalid property value" + key + "=" + value);
		}

		while((key = lp.getParameter()) != null) {
		        value = lp.getValue();
		        int i;

			if (key.equals("quality")) {
			    try {
				quality = Integer.parseInt(value);
			    } catch (NumberFormatException nfe) {
				quality = -1;
			    }

			    if ((quality > 0) && (quality <=100)) {
				continue;
			    } else {
				throw new MediaException("Invalid property value" + key + "=" + value);
			    }
			}

			if(key.equals("width")) {
			    try {
				i = Integer.parseInt(value);
			    } catch (NumberFormatException nfe) {
				i = -1;
			    }

			    if(i != videoWidth) {
				throw new MediaException("Invalid property value"
						 + key + "=" + value);
			    }

			    continue;
			}

			if(key.equals("height")) {
			    try {
				i = Integer.parseInt(value);
			    } catch (NumberFormatException nfe) {
				i = -1;
			    }

			    if(i != videoHeight) {
				throw new MediaException("Invalid property value"
						 + key + "=" + value);
			    }

			    continue;
			}
		}
	    }

	    byte [] snapshot = new byte[snapshotSize];

	    int len = nGetSnapshot(instance, videoWidth, videoHeight, encoding, quality, snapshot);

	    // A non-positive length from native code yields null rather than an empty image.
	    return (len > 0) ? snapshot : null;
        }



	synchronized void close() {
	    // The canvas is unregistered only once, and only if direct video mode set one.
	    if (!closed && canvas != null) {
		mmh.unregisterPlayer(canvas, this);
	    }
	    closed = true;
	}
    }

    class FramePositioningCtrl implements FramePositioningControl {
	public int seek(int frameNumber) {
	    return nSeek(instance, frameNumber);
	}

	public int skip(int framesToSkip) {
	    return nSkip(instance, framesToSkip);
	}

	public long mapFrameToTime(int frameNumber) {
	    // Negative frame numbers and times return -1 without calling native code.
	    return ((frameNumber >= 0) ? nMapFrameToTime(instance, frameNumber) : -1);
	}


	public int mapTimeToFrame(long mediaTime) {
	    return ((mediaTime >= 0) ? nMapTimeToFrame(instance, mediaTime) : -1);
	}
    }


    /**
     * Thread to wait for and handle updated time or end of media conditions.
     */
    static class EventInThread extends Thread {

	private final JavaMPEG1Player2 player;


	EventInThread(JavaMPEG1Player2 player) {
	    this.player = player;
	}

	public void run() {
	    // The loop ends when the player is closed or the event stream has been cleared by a
	    // channel error. doClose also nulls the stream, which can make a read here throw
	    // NullPointerException.
	    while (player.state != CLOSED && player.eventInStream != null) {
	        try {
		    // Each event record is a 4-byte int code followed by an 8-byte media time. Only
		    // negative codes with a non-negative time are acted on, and any other record is read
		    // and dropped.
		    int event = player.eventInStream.readInt();
		    long mediaTime = player.eventInStream.readLong();

		    // Negative event codes carry player notifications
		    if ((event < 0) && (mediaTime >= 0)) {
		        // events are handled in EventQueue thread

			if (event == STREAM_END_OF_MEDIA) {
			    player.started = false;
			    player.sendEvent(PlayerListener.END_OF_MEDIA, new Long(mediaTime));
			} else if (event == STREAM_STOPPED_AT_TIME) {
			    player.started = false;

			    // Update timeBase when previously stopped at specific time
			    player.updateTimeBase(false);

			    // A native stop at the stop time leaves the player prefetched. The local state,
			    // started flag, time base and stop time are brought into line before listeners are
			    // told.
			    player.state = Player.PREFETCHED;
			    // Reset the local stop time
			    player.stopTime = Long.MAX_VALUE;

			    player.sendEvent(PlayerListener.STOPPED_AT_TIME, new Long(mediaTime));
			} else if (event == STREAM_ERROR) {
			    player.sendEvent(PlayerListener.ERROR, "Error playing video");
			} else if (event == STREAM_DURATION_UPDATED) {
                            player.sendEvent(PlayerListener.DURATION_UPDATED, new Long(mediaTime));
                        }
		    }
	        } catch (InterruptedIOException ioe) {
		    // The communications channel is gone
		    player.eventInStream = null;
		    break;
	        } catch (IOException ioe) {
		    ioe.printStackTrace();
		    // The communications channel is gone
		    player.eventInStream = null;
		    break;
	        } catch (Exception e) {
		    // A NullPointerException after the stream was cleared is
		    // expected and not reported
		    if (!(e instanceof NullPointerException) || (player.eventInStream != null)) {
		        System.err.println("run-time exception in MPEG Player event thread: " + e.getMessage());
		    } else {
		        break;
		    }
	        }
	    }

	    // Take down
	    synchronized(player.eventInLock) {
		// The field is cleared under eventInLock so the next doRealize starts a fresh thread
		// instead of assuming this one still runs.
		player.eventInThread = null;
	    }
	}
    }

    static class VideoControlProxyImpl extends VideoControlProxy {
        public void disableSnapPermission(JavaMPEG1Player2 pp, boolean disable) {
    		pp.disableVidSnapPermission(disable);
        }

        public void setIsOwnerTrusted(JavaMPEG1Player2 pp, boolean isTrusted) {
        }
    }


    private boolean ammsCamera = false;

    void disableVidSnapPermission(boolean disable) {

        ammsCamera = disable;
    }
}
