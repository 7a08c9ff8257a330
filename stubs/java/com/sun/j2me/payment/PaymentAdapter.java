/* Stand-in for the payment module's adapter base: the default handling of transaction states and
 * the preemptive display of an adapter's screens in front of the running MIDlet's screen. */
package com.sun.j2me.payment;

import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class PaymentAdapter {
    /** The screen last shown in front, and the MIDlet's screen it covers. */
    private Displayable front;
    private Displayable behind;

    public abstract String getDisplayName();

    public abstract void validatePriceInfo(double price, String priceCurrencyString)
            throws PaymentException;

    /**
     * Handles the states an adapter leaves to its base: the outcome states 3, 4 and 5 (or any
     * other) end the transaction as it stands.
     */
    public Transaction process(Transaction transaction) {
        transaction.finish();
        return transaction;
    }

    /**
     * Shows the screen in front of the current screen of the running MIDlet; null shows that
     * screen again. Only holders of the platform's security token may do this.
     */
    protected final void preemptDisplay(SecurityToken token, Displayable d) {
        if (token == null) {
            throw new SecurityException();
        }
        Display display = Display.getDisplay(Scheduler.getScheduler().getActiveMIDlet());
        if (d == null) {
            display.setCurrent(behind);
            return;
        }
        // Display changes are queued, so the current screen may still be the one shown in front.
        Displayable current = display.getCurrent();
        if (current != front) {
            behind = current;
        }
        front = d;
        display.setCurrent(d);
    }
}
