/*
 * Stand-in for the emulator program's start: loads the device library, hands one security token
 * to the trusted classes, registers the mms, cbs and btl2cap connections and the Bluetooth push
 * registry with MicroEmulator, starts the display follower and the in-process Bluetooth stack,
 * then runs the MIDlet named on the command line under MicroEmulator, headless, followed by the
 * muglets it schedules.
 */
package device;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.sun.kvem.system.MugletImpl;
import com.sun.midp.content.MugletSecurityHandler;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.security.SecurityToken;
import com.sun.kvem.payment.CreditCardAdapter;
import com.sun.mmedia.JavaMPEG1Player2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Boot {
    private static SecurityToken token;

    /** Runs the MIDlet and the muglets scheduled after it, then ends the program. */
    public static void main(String[] args) throws Exception {
        run(args[0]);
        System.exit(0);
    }

    /**
     * Runs the MIDlet; when it is destroyed, runs the muglet whose record (suite id, MIDlet class,
     * launch info) the device's slot holds, and so on. Returns when the slot is empty, or still
     * holds the record of the muglet that just ran, which did not take it (the slot is cleared).
     */
    public static void run(String midletClass) throws Exception {
        MIDletSuite suite = null;
        String record = null;
        while (true) {
            MIDlet m = start(midletClass, suite);
            while (m != null && MIDletBridge.getMIDletContext(m) != null) {
                Thread.sleep(20);
            }
            String next = MugletRegistryNatives.getScheduledMuglet(null);
            if (next.equals("") || next.equals(record)) {
                MugletRegistryNatives.setNextMugletToRun(null, "");
                return;
            }
            record = next;
            String[] fields = record.split(",");
            suite = Installer.getInstaller(token).getMIDletSuite(fields[0]);
            midletClass = fields[1];
        }
    }

    /** Runs the MIDlet of the suite that holds it; see {@link #start(String, MIDletSuite)}. */
    public static MIDlet start(String midletClass) throws Exception {
        return start(midletClass, null);
    }

    /**
     * Boots the device once, then runs the MIDlet of the suite (null: the installed suite that
     * holds it) with the state a fresh VM would give it. Returns the MIDlet while it is the active
     * one, or null when it has already exited.
     */
    private static synchronized MIDlet start(String midletClass, MIDletSuite suite)
            throws Exception {
        if (token == null) {
            System.loadLibrary("device");
            System.setProperty("microedition.profiles", "MIDP-2.0");
            System.setProperty("microedition.configuration", "CLDC-1.1");
            com.sun.midp.lcdui.EventQueue.setEventHandler(
                new com.sun.midp.lcdui.EmulEventHandler());
            javax.microedition.lcdui.DisplayFollower.start();
            token = new SecurityToken();
            new MugletSecurityHandler().initSecurityToken(token);
            CreditCardAdapter.initSecurityToken(token);
            com.sun.kvem.io.j2me.cbs.Protocol.initSecurityToken(token);
            new JavaMPEG1Player2().initSecurityToken(token);
            ConnectorAdapter messaging = new ConnectorAdapter() {
                /** Opens the scheme's protocol with the URL after "mms:" or "cbs:". */
                public Connection open(String url, int mode, boolean t) throws IOException {
                    String name = url.substring(4);
                    return url.startsWith("mms:")
                        ? new com.sun.kvem.io.j2me.mms.Protocol().openPrim(name, mode, t)
                        : new com.sun.kvem.io.j2me.cbs.Protocol().openPrim(name, mode, t);
                }
            };
            ImplFactory.registerGCF("mms", messaging);
            ImplFactory.registerGCF("cbs", messaging);
            EmulatorTestsHelper.startInProcessServer();
            System.setProperty("bluecove.stack", "emulator");
            ImplFactory.registerGCF("btl2cap", new com.sun.midp.io.j2me.btl2cap.Protocol());
            ImplFactory.register(PushRegistryDelegate.class,
                new com.sun.midp.io.j2me.push.PushRegistryImpl());
        }
        Scheduler.getScheduler().setMIDletSuite(suite != null ? suite : suiteOf(midletClass));
        // Each MIDlet runs in a VM of its own on the device: its launch info is asked for anew.
        Field asked = MugletImpl.class.getDeclaredField("mugletRegistryCalled");
        asked.setAccessible(true);
        asked.setBoolean(null, false);
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals(midletClass) ? m : null;
    }

    /** The installed suite that holds the MIDlet, or a trusted suite of that MIDlet alone. */
    private static MIDletSuite suiteOf(String midletClass) {
        Installer installer = Installer.getInstaller(token);
        String[] ids = installer.list();
        for (int i = 0; i < ids.length; i++) {
            MIDletSuite s = installer.getMIDletSuite(ids[i]);
            for (int j = 1; j <= s.getNumberOfMIDlets(); j++) {
                if (s.getProperty("MIDlet-" + j).trim().endsWith(midletClass)) {
                    return s;
                }
            }
        }
        Hashtable attributes = new Hashtable();
        attributes.put("MIDlet-1", midletClass + ", , " + midletClass);
        return new MIDletSuite(midletClass, attributes, "trusted");
    }
}
