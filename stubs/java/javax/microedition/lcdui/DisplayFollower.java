/*
 * Stand-in for the platform Display's reports to the event handler. MicroEmulator has no hook for
 * them, so a daemon thread asks every 20 ms, on the display's event thread, for the current
 * screen, its commands and a Form's focused item (kept in this package) and tells the handler of a
 * change as the platform does: EventQueue.screenChange for a new screen, then updateCommandSet.
 */
package javax.microedition.lcdui;

import com.sun.midp.lcdui.EmulEventHandler;
import com.sun.midp.lcdui.EventQueue;

import java.util.Arrays;
import java.util.Vector;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class DisplayFollower implements Runnable {
    /** The screen and the state (screen commands, screen, item, item commands) last told. */
    private static Displayable screen;
    private static Vector told;

    private final Display display;

    private DisplayFollower(Display display) {
        this.display = display;
    }

    /** Starts the daemon thread that follows the running MIDlet's display. */
    public static void start() {
        Thread t = new Thread() {
            public void run() {
                while (true) {
                    MIDletAccess ma = MIDletBridge.getMIDletAccess();
                    if (ma != null && ma.getDisplayAccess() != null) {
                        Display d = ma.getDisplayAccess().getDisplay();
                        d.callSerially(new DisplayFollower(d));
                    }
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        Displayable d = display.getCurrent();
        Item item = null;
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
            if (((Form) d).get(i).hasFocus()) {
                item = ((Form) d).get(i);
            }
        }
        Vector ui = d == null ? new Vector() : d.ui.getCommandsUI();
        Command[] menus = new Command[ui.size()];
        for (int i = 0; i < menus.length; i++) {
            menus[i] = ((CommandUI) ui.elementAt(i)).getCommand();
        }
        Command[] cmds = new Command[item == null ? 0 : item.commands.size()];
        if (item != null) {
            item.commands.copyInto(cmds);
        }
        Vector now = new Vector(Arrays.asList(menus));
        now.add(d);
        now.add(item);
        now.addAll(Arrays.asList(cmds));
        if (now.equals(told)) {
            return;
        }
        if (d != screen) {
            EventQueue.screenChange(d);
        }
        screen = d;
        told = now;
        ((EmulEventHandler) EventQueue.getEventHandler())
            .updateCommandSet(cmds, cmds.length, menus, menus.length, d, item);
    }
}
