package example;

import com.sun.kvem.system.SystemImpl;

import javax.microedition.midlet.MIDlet;

/** Prints the battery state and the ESN that the device reports, then exits. */
public class DeviceInfoMIDlet extends MIDlet {
    protected void startApp() {
        SystemImpl system = SystemImpl.getSystemImplObj();
        System.out.println("Battery: " + system.getSystemState(system.BATTERY));
        System.out.println("ESN: " + system.getProtectedProperty(system.ESN));
        // Ends right after printing, so pauseApp and destroyApp are never needed and stay empty.
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
