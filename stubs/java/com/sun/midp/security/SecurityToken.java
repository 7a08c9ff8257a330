/* Stand-in for the MIDP platform's security token: the object the host hands to trusted classes. */
package com.sun.midp.security;

public final class SecurityToken {
}
