package com.sun.midp.content;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midletsuite.InstallState;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.midletsuite.InvalidJadException;

import javax.microedition.midlet.MIDlet;

/**
 * This is the interface that a Content Handler Registry must implement.
 * The class is also responsible for allowing the registry to be created.
 * If the implementation is not available then this default class is used,
 * which implements a non-op covering the lack of support.
 *
 */
public class CHManager {
    /**
     * Prevent instantiation of the instance from ouside.
     */
    protected CHManager() {
        /* empty */
    }

    /**
     * Returns an instance of the content handler manager depending
     * on the J2ME configuration.  If the configuration does
     * not support content handling then a non-operational
     * implementation is returned.
     *
     * @return a new instance of a content handler manager
     */
    public static CHManager newCHManagerInstance() {
        // Reflection keeps this class free of a compile-time link to CHManagerImpl, so builds
        // without it still run, using the non-op base class.
        try {
            Class cl =
                Class.forName("com.sun.midp.content." +
                              "CHManagerImpl");

            // A missing class, failed construction or failed cast all end in the catch, which
            // yields the non-op manager rather than an error.
            return (CHManager)cl.newInstance();
        } catch (Exception t) {
            /* fall through */
        }

        // Create the non-op instance, instead of error/exception handling
        return new CHManager();
    }

    /**
     * Returns an instance of the installer manager depending
     * on the J2ME configuration.  If the configuration does
     * not support content installation handling then a non-operational
     * implementation is returned.
     * @return a new instance of <code>CHManager</code>
     */
    public static CHManager newMugletManagerInstance() {
        try {
            // Same pattern as the content handler manager: MugletManagerImpl is optional, and
            // without it callers get the non-op base behaviour.
            Class cl = Class.forName("com.sun.midp.content." +
                     "MugletManagerImpl");

            return (CHManager) cl.newInstance();
        } catch (Exception t) {
            /* fall through */
        }

        // Create the non-op instance, instead of error/exception handling
        return new CHManager();
    }

    /**
     * Handle any ASAP needed actions for the content handler that were
     * discovered during the pending phase of the installation.
     *
     * @exception InvalidJadException if the content handler has
     *      been rejected and the reason for the failure
     */
    public void install() throws InvalidJadException {
    }

    /**
     * Let the content handling system take action prior to the install
     * when a possible conflict in the handlers is detected.
     *
     * @param installer the object used to install the suite
     * @param installState the state of the install process
     * @param midletSuite the MIDletSuite that will be getting installed
     * @param domain the security domain for the MIDletSuite
     *
     * @exception InvalidJadException if the content handler has
     *      been rejected and the reason for the failure
     */
    public void preInstall(Installer installer,
                           InstallState installState,
                           MIDletSuite midletSuite,
                           String domain) throws InvalidJadException {
    }

    /**
     * Remove all handlers registered for the suite ID.
     *
     * @param suiteId the ID of the suite being uninstalled
     */
    public void uninstall(String suiteId) {
    }

    /**
     * Restore the registry to a consistent state.
     * This should be done at system start up time.
     */
    public void restore() {
    }

    /**
     * Gets the URL of the running content-handling midlet suite's
     * installation location.
     *
     * @param midlet The content-handling midlet whose parent application's
     * installation location need be obtained.
     *
     * @return a string that represents the URL of the installation location,
     * or null if it is unavailable.
     */
    public String getInstallURL(MIDlet midlet) {
        // The base manager never knows an install location, so callers must handle null.
        return null;
    }

    /**
     * Notification of the completion of an install.
     * @param success whether the install succeeded
     */
    public void installDone(boolean success) {
    }

    /**
     * Initializes the Cleanup monitor to setup Cleanup Monitor Listener.
     */
    public void initCleanupMonitor() {
    }
}
