/* Stand-in for the MIDP platform's base media player: the MMAPI Player life cycle and state rules
 * around the do* hooks a player implements, listener events (delivered in order on one thread),
 * loop count, time base and stop time. */
package com.sun.mmedia;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public abstract class BasicPlayer implements Player, StopTimeControl {
    private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";

    protected int state = UNREALIZED;
    protected DataSource source;
    protected SourceStream stream;
    /** Restart from the beginning at the end of media, while loops are left. */
    protected boolean loopAfterEOM;
    protected long stopTime = RESET;

    private final String[] controls;
    private final int[] permissions;
    private int loopsLeft = 1;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private Thread eventThread;
    private TimeBase timeBase;
    private final Clock clock = new Clock();

    /**
     * @param controls the controls getControls offers (short names are in
     *        javax.microedition.media.control)
     * @param fps the permission ids checkPermissions asks the running suite for, or null
     */
    protected BasicPlayer(String[] controls, int[] fps) {
        this.controls = controls;
        permissions = fps;
    }

    /** Gives the player its media; the platform's Manager does this before handing it out. */
    public void setSource(DataSource source) {
        this.source = source;
    }

    protected abstract void doRealize() throws MediaException;

    protected abstract void doPrefetch() throws MediaException;

    protected abstract boolean doStart();

    protected abstract void doStop() throws MediaException;

    protected abstract void doDeallocate();

    protected abstract void doClose();

    protected abstract long doSetMediaTime(long now) throws MediaException;

    protected abstract long doGetMediaTime();

    protected abstract long doGetDuration();

    protected abstract Control doGetControl(String type);

    protected abstract void doSetStopTime(long stopTime);

    /** Throws IllegalStateException when closed, and also when unrealized if asked. */
    protected void chkClosed(boolean unrealized) {
        int s = getState();
        if (s == CLOSED || (unrealized && s == UNREALIZED)) {
            throw new IllegalStateException("Player is " + (s == CLOSED ? "closed" : "unrealized"));
        }
    }

    protected void checkPermissions() {
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            PermissionAccessor.checkPermissions(permissions[i]);
        }
    }

    public synchronized void prefetch() throws MediaException {
        chkClosed(false);
        if (state >= PREFETCHED) {
            return;
        }
        realize();
        doPrefetch();
        state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        chkClosed(false);
        if (state >= STARTED) {
            return;
        }
        prefetch();
        if (!doStart()) {
            throw new MediaException("Unable to start");
        }
        state = STARTED;
        updateTimeBase(true);
        sendEvent(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public synchronized void stop() throws MediaException {
        chkClosed(false);
        if (state != STARTED) {
            return;
        }
        doStop();
        state = PREFETCHED;
        updateTimeBase(false);
        sendEvent(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    /** Not synchronized at first: deallocate may have to abort a realize that holds the lock. */
    public void close() {
        if (state == CLOSED) {
            return;
        }
        deallocate();
        synchronized (this) {
            doClose();
            state = CLOSED;
        }
        sendEvent(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        chkClosed(true);
        return doSetMediaTime(now < 0 ? 0 : now);
    }

    public long getMediaTime() {
        chkClosed(false);
        return doGetMediaTime();
    }

    public long getDuration() {
        chkClosed(false);
        return doGetDuration();
    }

    public String getContentType() {
        chkClosed(true);
        return source.getContentType();
    }

    public synchronized void setLoopCount(int count) {
        chkClosed(false);
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("Loop count 0");
        }
        loopsLeft = count;
        loopAfterEOM = count != 1;
    }

    public void addPlayerListener(PlayerListener l) {
        chkClosed(false);
        if (l != null) {
            listeners.addElement(l);
        }
    }

    public void removePlayerListener(PlayerListener l) {
        chkClosed(false);
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        chkClosed(true);
        Vector v = new Vector();
        for (int i = 0; i < controls.length; i++) {
            Control c = getControl(controls[i]);
            if (c != null && !v.contains(c)) {
                v.addElement(c);
            }
        }
        Control[] all = new Control[v.size()];
        v.copyInto(all);
        return all;
    }

    /** A type without a package is taken from javax.microedition.media.control. */
    public Control getControl(String type) {
        chkClosed(true);
        if (type == null) {
            throw new IllegalArgumentException("Control type is null");
        }
        return doGetControl(type.indexOf('.') < 0 ? CONTROL_PACKAGE + type : type);
    }

    public void setTimeBase(TimeBase master) throws MediaException {
        chkClosed(true);
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        timeBase = master;
    }

    /** The time base set, or the player's own, which runs only while the player is started. */
    public TimeBase getTimeBase() {
        chkClosed(true);
        return timeBase != null ? timeBase : clock;
    }

    protected void updateTimeBase(boolean started) {
        clock.run(started);
    }

    public synchronized void setStopTime(long time) {
        chkClosed(true);
        if (state == STARTED && stopTime != RESET && time != RESET) {
            throw new IllegalStateException("Stop time already set");
        }
        stopTime = time;
        doSetStopTime(time);
    }

    public long getStopTime() {
        chkClosed(true);
        return stopTime;
    }

    /**
     * Queues the event for the listeners. At the end of media a started player is back in
     * PREFETCHED before the listeners hear of it, and restarts from the beginning while loops
     * are left.
     */
    public void sendEvent(String event, Object data) {
        boolean loop = false;
        if (event.equals(PlayerListener.END_OF_MEDIA) && state == STARTED) {
            state = PREFETCHED;
            updateTimeBase(false);
            loop = loopAfterEOM && loopsLeft != 1;
            if (loopsLeft > 1) {
                loopsLeft--;
            }
        }
        synchronized (events) {
            events.addElement(new Object[] {event, data});
            if (eventThread == null) {
                eventThread = new Thread() {
                    public void run() {
                        deliverEvents();
                    }
                };
                eventThread.setDaemon(true);
                eventThread.start();
            }
            events.notify();
        }
        if (loop) {
            try {
                setMediaTime(0);
                start();
            } catch (MediaException me) {
                sendEvent(PlayerListener.ERROR, me.getMessage());
            }
        }
    }

    /** Runs on the event thread until the CLOSED event is delivered. */
    private void deliverEvents() {
        Object[] e;
        do {
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                e = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] ls;
            synchronized (listeners) {
                ls = new Object[listeners.size()];
                listeners.copyInto(ls);
            }
            for (int i = 0; i < ls.length; i++) {
                ((PlayerListener) ls[i]).playerUpdate(this, (String) e[0], e[1]);
            }
        } while (e[0] != PlayerListener.CLOSED);
    }

    /** A player's own time base: microseconds played, advancing only while it is started. */
    private static class Clock implements TimeBase {
        private long played;
        private long since = -1;

        public synchronized long getTime() {
            return since < 0 ? played : played + (System.currentTimeMillis() - since) * 1000;
        }

        synchronized void run(boolean started) {
            played = getTime();
            since = started ? System.currentTimeMillis() : -1;
        }
    }
}
