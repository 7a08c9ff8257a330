/* Stand-in for the MIDP installer's exception for a refused application descriptor. */
package com.sun.midp.midletsuite;

public class InvalidJadException extends Exception {
    private final int reason;

    public InvalidJadException(int reason, String extraData) {
        super("Reason = " + reason + (extraData == null ? "" : ": " + extraData));
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
