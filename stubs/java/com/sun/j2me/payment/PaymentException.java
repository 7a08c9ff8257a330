/* Stand-in for the payment API's exception: a payment error with its reason code. */
package com.sun.j2me.payment;

public class PaymentException extends Exception {
    private final int reason;

    public PaymentException(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
