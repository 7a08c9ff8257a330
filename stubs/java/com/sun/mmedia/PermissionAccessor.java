/* Stand-in for the MIDP platform's media permission check: asks the running suite's security
 * domain for the permission. */
package com.sun.mmedia;

import com.sun.midp.midlet.Scheduler;

public class PermissionAccessor {
    public static void checkPermissions(int permission) {
        try {
            Scheduler.getScheduler().getMIDletSuite().checkForPermission(permission, null);
        } catch (InterruptedException ie) {
            throw new SecurityException("Interrupted while asking for permission " + permission);
        }
    }
}
