/* Stand-in for the content handler framework's view of an application: the attributes and the
 * storage id of its suite. */
package com.sun.midp.content;

import com.sun.midp.midlet.MIDletSuite;

class AppProxy {
    private final MIDletSuite midletSuite;

    AppProxy(MIDletSuite midletSuite) {
        this.midletSuite = midletSuite;
    }

    String getProperty(String key) {
        return midletSuite.getProperty(key);
    }

    String getStorageID() {
        return midletSuite.getID();
    }
}
