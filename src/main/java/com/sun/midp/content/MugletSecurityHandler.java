/*
 * Receives a security token through initSecurityToken, keeps it, and forwards it to
 * MugletRegistry, which keeps only the first one it gets.
 */
package com.sun.midp.content;

import com.sun.midp.security.ImplicitlyTrustedClass;
import com.sun.midp.security.SecurityToken;

/**
 * Sets the SecurityToken for the Muglet Classes.
 */
public class MugletSecurityHandler  implements ImplicitlyTrustedClass {
	private static SecurityToken token = null;
	
	 public void initSecurityToken(SecurityToken securityToken){
	       token = securityToken;
	       MugletRegistry.setSecurityToken(securityToken);
	   }
}
