/* Stand-in for the MIDP installer's exception for a refused application descriptor. */
package com.sun.midp.midletsuite;

public class InvalidJadException extends Exception {
    private final int reason;
    private final String extraData;

    public InvalidJadException(int reason, String extraData) {
        super("Reason = " + reason + (extraData == null ? "" : ": " + extraData));
        this.reason = reason;
        this.extraData = extraData;
    }

    public int getReason() {
        return reason;
    }

    public String getExtraData() {
        return extraData;
    }
}
