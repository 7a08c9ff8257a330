/* Stand-in for the MIDP platform's interface of classes that receive the security token. */
package com.sun.midp.security;

public interface ImplicitlyTrustedClass {
    void initSecurityToken(SecurityToken token);
}
