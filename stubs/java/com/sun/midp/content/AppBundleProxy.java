/* Stand-in for the content handler framework's view of a suite being installed: every MIDlet
 * class the suite names must be loadable. */
package com.sun.midp.content;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midletsuite.InstallState;
import com.sun.midp.midletsuite.Installer;

class AppBundleProxy extends AppProxy {
    AppBundleProxy(Installer installer, InstallState installState, MIDletSuite midletSuite,
            String domain) throws ClassNotFoundException {
        super(midletSuite);
        for (int i = 1; i <= midletSuite.getNumberOfMIDlets(); i++) {
            String[] fields = MugletRegistryInstaller.split(midletSuite.getProperty("MIDlet-" + i), ',');
            // The class name is the last field of MIDlet-<n>.
            Class.forName(fields[fields.length - 1], false, AppBundleProxy.class.getClassLoader());
        }
    }
}
