/*
 * Checks the system service through a ListenerMIDlet booted once for the class. Protected
 * properties and system states read back their initial or natively changed values, and settings
 * reject values they do not accept. Native changes to the listed states reach the MIDlet's
 * listener exactly once each, stored settings are answered by the device, and the master-volume
 * form is driven by key presses and its first command. Every test shares the one MIDlet and the
 * SystemImpl singleton, so a value changed in one test carries into the others.
 */
package com.sun.kvem.system;

import device.SystemImplNatives;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.ui.CommandUI;

import static com.sun.kvem.system.ListenerMIDlet.waitFor;
import static org.junit.Assert.*;

public class SystemImplTest {
    /**
     * Set once in boot, so events from every test land in this one MIDlet's vector; tests clear it
     * before the changes they check.
     */
    private static ListenerMIDlet midlet;
    private final SystemImpl sys = SystemImpl.getSystemImplObj();

    @BeforeClass
    public static void boot() throws Exception {
        // start returns only once the home form is current, so startApp has already added the
        // MIDlet as a system listener.
        midlet = ListenerMIDlet.start();
    }

    @Test
    public void systemState() {
        assertEquals(SystemImpl.INIT_ESN_VAL, sys.getProtectedProperty(sys.ESN));
        assertEquals(SystemImpl.INIT_NAI_VAL, sys.getProtectedProperty(sys.NAI));
        assertEquals(SystemImpl.INIT_MEID_VAL, sys.getProtectedProperty(sys.MEID));
        assertNull(sys.getProtectedProperty(sys.BATTERY));
        // The native change is visible to getSystemState at once, with no wait.
        SystemImplNatives.change(sys.BATTERY, "LOW");
        assertEquals("LOW", sys.getSystemState(sys.BATTERY));
        assertEquals(SystemImpl.INIT_LOCATION_VAL, sys.getSystemState(sys.LOCATION));
        assertNull(sys.getSystemState(sys.ESN));
        // Each pair is a setting name with a value it must refuse; fail(bad[0]) names the setting
        // that did not throw.
        for (String[] bad : new String[][] {{sys.SILENCEALL, "MAYBE"}, {sys.PPPTEARDOWN, "NO"}}) {
            try {
                sys.setSystemSetting(bad[0], bad[1]);
                fail(bad[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
        sys.setSystemSetting(sys.SILENCEALL, "ON");
        sys.setSystemSetting(sys.PPPTEARDOWN, "YES");
    }

    @Test
    public void changeEventsOncePerPolledChange() throws Exception {
        // Lets changes made by earlier tests be reported before the vector is cleared, so they are
        // not counted here.
        Thread.sleep(200);
        String[] polled = {sys.BATTERY, sys.NETWORK, sys.HEADSET, sys.FORMFACTOR,
                SystemImpl.INCOMINGCALL, SystemImpl.ENDKEY, SystemImpl.VOICEMAIL, SystemImpl.SMS};
        for (String name : polled) {
            midlet.events.clear();
            // Appending "1" always makes the value differ from the current one, e.g. "LOW" becomes
            // "LOW1", and a null state becomes "null1".
            String value = sys.getSystemState(name) + "1";
            SystemImplNatives.change(name, value);
            waitFor(() -> !midlet.events.isEmpty());
            // After the first event, a further 200 ms gives any duplicate time to arrive before
            // the vector must hold exactly one "name=value".
            Thread.sleep(200);
            assertEquals(Arrays.asList(name + "=" + value), midlet.events);
        }
        midlet.events.clear();
        // ESN is not among the names above, and BATTERY is set to its own current value; neither
        // may yield an event within the 300 ms.
        SystemImplNatives.change(sys.ESN, "0");
        SystemImplNatives.change(sys.BATTERY, sys.getSystemState(sys.BATTERY));
        Thread.sleep(300);
        // Restores ESN so that systemState's ESN assertion holds whatever order the tests run in.
        SystemImplNatives.change(sys.ESN, SystemImpl.INIT_ESN_VAL);
        assertTrue(midlet.events.isEmpty());
    }

    @Test
    public void storedSettingIsAnsweredByDevice() throws Exception {
        Thread.sleep(200);
        midlet.events.clear();
        // The stored setting is read back as a state and is also reported to listeners.
        sys.setSetting(sys.HEADSET, "PLUGGED");
        assertEquals("PLUGGED", sys.getSystemState(sys.HEADSET));
        waitFor(() -> midlet.events.contains(sys.HEADSET + "=PLUGGED"));
        sys.setSetting(sys.MDN, "5550100");
        assertEquals("5550100", sys.getProtectedProperty(sys.MDN));
    }

    @Test
    public void masterVolumePromptStoresVolumeAndReturns() throws Exception {
        Display display = Display.getDisplay(midlet);
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        InputMethod keys = DeviceFactory.getDevice().getInputMethod();
        // The prompt replaces the home screen with a form; the wait ends once the home screen is
        // no longer current.
        sys.promptMasterVolume();
        waitFor(() -> display.getCurrent() != midlet.home);
        Form form = (Form) display.getCurrent();
        assertEquals("Volume Control", form.getTitle());
        Gauge gauge = (Gauge) form.get(0);
        assertEquals("Volume", gauge.getLabel());
        assertEquals(100, gauge.getMaxValue());
        int volume = gauge.getValue();
        // RIGHT moves the gauge up one step; key codes come from the skin's input method rather
        // than fixed numbers.
        access.keyPressed(keys.getKeyCode(Canvas.RIGHT));
        access.keyPressed(keys.getKeyCode(Canvas.FIRE));
        boolean[] handled = {false};
        // callSerially runs after the key events queued before it, so once the flag is set the
        // presses have been handled.
        display.callSerially(() -> handled[0] = true);
        waitFor(() -> handled[0]);
        assertEquals(volume + 1, gauge.getValue());
        // The form's first command is taken as OK; invoking it must return the display to the home
        // screen.
        CommandUI ok = (CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0);
        access.commandAction(ok.getCommand(), form);
        waitFor(() -> display.getCurrent() == midlet.home);
        sys.promptMasterVolume();
        waitFor(() -> display.getCurrent() != midlet.home);
        // Reopening shows volume + 1, so the value chosen before OK was stored.
        assertEquals(volume + 1, ((Gauge) ((Form) display.getCurrent()).get(0)).getValue());
    }
}
