/* Stand-in for the content handler registry of an application. The one handler it knows is the
 * installer's, for application descriptors and archives. */
package com.sun.midp.content;

import com.sun.midp.midletsuite.Installer;
import com.sun.midp.midletsuite.InvalidJadException;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;

class RegistryImpl {
    private final SecurityToken token;

    private RegistryImpl(SecurityToken token) {
        this.token = token;
    }

    /** The registry of the application whose class is named; the class must be loadable. */
    static RegistryImpl getRegistryImpl(String className, SecurityToken token)
            throws ClassNotFoundException {
        Class.forName(className, false, RegistryImpl.class.getClassLoader());
        return new RegistryImpl(token);
    }

    /** Hands the invocation to the handler of its type; false when no handler takes that type. */
    boolean invoke(InvocationImpl invocation, InvocationImpl previous)
            throws IOException, InvalidJadException {
        Installer installer = Installer.getInstaller(token);
        if ("text/vnd.sun.j2me.app-descriptor".equals(invocation.getType())) {
            installer.installJad(invocation.getURL());
        } else if ("application/java-archive".equals(invocation.getType())) {
            installer.installJar(invocation.getURL());
        } else {
            return false;
        }
        return true;
    }
}
