/* Stand-in for the MIDP installer's state of one install. */
package com.sun.midp.midletsuite;

public class InstallState {
}
