package com.sun.midp.content;

import com.sun.midp.security.SecurityToken;

import javax.microedition.content.Invocation;

/** Installer helper class. */
public class CHInstallerInvoker {
    private RegistryImpl registry = null;

    /**
     * Prevent instantiation of the instance from ouside.
     */
    protected CHInstallerInvoker() {
	/* empty */
    }

    /**
     * Returns an instance of the installer manager depending
     * on the J2ME configuration.  If the configuration does
     * not support content installation handling then a non-operational
     * implementation is returned.
     * @return a new instance of <code>CHInstallerInvoker</code>
     */
    public static CHInstallerInvoker newInstance() {
        try {
            // The class is loaded by name so a configuration without it falls back to the non-op
            // instance below instead of failing to link.
            Class cl = Class.forName("com.sun.midp.content." +
                     "CHInstallerInvoker");

            // Any failure to load or instantiate, including a failed cast, is swallowed by the
            // catch and ends in the non-op instance.
            return (CHInstallerInvoker) cl.newInstance();
        } catch (Exception t) {
            /* fall through */
        }

        // Create the non-op instance, instead of error/exception handling
        return new CHInstallerInvoker();
    }
    
    /**
     * On failure the registry stays null, and every later invoke returns false without trying.
     */
    public void prepareRegistry(String className, SecurityToken st) {
        try {
            registry = RegistryImpl.getRegistryImpl(className, st);            
        } catch (Exception e) {
            System.out.println("Content handler error. Cannot get registry [" +
                e.getMessage() + "]");
        }        
    }

    /**
     * Returns false when no registry was prepared, or when building or dispatching the invocation
     * throws.
     */
    public boolean  invoke(String url) {
        if (registry != null) {            
            try {
                InvocationImpl invoc = new InvocationImpl(new Invocation(url));
                invoc.setURL(url);
                // The content type is chosen only from the URL suffix: a name ending in ".jad" is
                // treated as an application descriptor, anything else as a JAR archive.
                invoc.setType(url.endsWith(".jad") ? 
                      "text/vnd.sun.j2me.app-descriptor" : 
                      "application/java-archive");
                return registry.invoke(invoc, null);
            } catch (Exception e) {
                System.out.println("Content handler error. Cannot invoke URL: " +
                    url + " [" + e.getMessage() + "]");
            }
        }
        // Reached when the registry is null or the invocation threw.
        return false;
    }

}
