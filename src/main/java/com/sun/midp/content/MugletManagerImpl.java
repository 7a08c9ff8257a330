package com.sun.midp.content;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midletsuite.InstallState;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.midletsuite.InvalidJadException;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Muglet flavour of the manager: preInstall parses handler records from the suite attributes and
 * install stores them in the MugletRegistry.
 */
public class MugletManagerImpl extends CHManager {
    private Vector currHandlers = null;
    private Vector newHandlers = null;
    private MugletRegistry mugletRegistry = null;

    public MugletManagerImpl() {
        mugletRegistry = MugletRegistry.getInstance();
    }

    /**
     * Install phase, pending -> N+1.
     *
     * @exception InvalidJadException if the content handler has
     * been rejected and the reason for the failure
     * @see Installer
     */
    public void install() throws InvalidJadException {
        /*
         * Register the MugletRecord into storage.
         * o Add URI Scheme associated MugletRecord on all record's associated URI Scheme entries.
         * o Add Media Type associated MugletRecord on all record's associated Media Type entries.
         */
        if (newHandlers != null && newHandlers.size() > 0) {
            // Only the records parsed by the latest preInstall are stored, so preInstall must run
            // before install.
            mugletRegistry.register(newHandlers);
        }
    }

    /**
     * Let the content handling system take action prior to the install
     * when a possible conflict in the handlers is detected.
     *
     * @exception InvalidJadException if the new handlers have
     * been rejected and the reason for the failure
     * @see Installer
     */
    public void preInstall(Installer installer, InstallState installState,
            MIDletSuite midletSuite, String domain) throws InvalidJadException {
		try {
			
			AppBundleProxy bundle = new AppBundleProxy(installer,installState,midletSuite,domain);
			// Parsing happens after the registry's own preInstall hook; the parsed list replaces
			// any earlier one.
			MugletRegistry.getInstance().preInstall(installer);
        	newHandlers = MugletRegistryInstaller.preInstall(bundle);
        	
	    } catch (IllegalArgumentException ill) {
        	// An IllegalArgumentException from parsing becomes an InvalidJadException with reason
        	// code 54, rejecting the install.
        	throw(new InvalidJadException(54,ill.getMessage()));
        } catch (ClassNotFoundException cnfe) {
        	// A ClassNotFoundException becomes an InvalidJadException with reason code 36.
        	throw(new InvalidJadException(36,cnfe.getMessage()));
        } 
    }

    /**
     * Remove all register for the suite ID.
     *
     * @param suiteId the ID of the suite being uninstalled
     */
    public void uninstall(String suiteId) {
        // Delegates removal of every record stored for this suite ID to the registry.
        mugletRegistry.unInstall(suiteId);
    }

    /**
     * Restore the registry to a consistent state.
     * This should be done at system start up time.
     */
    public void restore() {
    }

    /* (non-Javadoc)
     * @see com.sun.midp.content.CHManager#getInstallURL(javax.microedition.midlet.MIDlet)
     */
    public String getInstallURL(MIDlet midlet) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.sun.midp.content.CHManager#installDone(boolean)
     */
    public void installDone(boolean success) {
    }

    /* (non-Javadoc)
     * @see com.sun.midp.content.CHManager#initCleanupMonitor()
     */
    public void initCleanupMonitor() {
    }

}
