/*
 * Stand-in for the emulator program's start: loads the device library, hands one security token
 * to the trusted classes, starts the in-process Bluetooth stack, then runs the MIDlet named on the
 * command line under MicroEmulator, headless.
 */
package device;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.sun.midp.content.MugletSecurityHandler;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.security.SecurityToken;
import com.sun.kvem.payment.CreditCardAdapter;
import com.sun.mmedia.JavaMPEG1Player2;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class Boot {
    private static SecurityToken token;

    public static void main(String[] args) throws Exception {
        start(args[0]);
    }

    /** Boots the device once, then runs the MIDlet and returns when it is the active MIDlet. */
    public static synchronized MIDlet start(String midletClass) throws Exception {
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
            EmulatorTestsHelper.startInProcessServer();
            System.setProperty("bluecove.stack", "emulator");
        }
        Scheduler.getScheduler().setMIDletSuite(suiteOf(midletClass));
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
        MIDlet m;
        while ((m = MIDletBridge.getCurrentMIDlet()) == null
                || !m.getClass().getName().equals(midletClass)) {
            Thread.sleep(10);
        }
        return m;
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
