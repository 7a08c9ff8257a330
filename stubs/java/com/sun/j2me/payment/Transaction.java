/* Stand-in for the payment module's transaction: what is bought, for how much and from whom, and
 * where its processing stands. The host creates one and passes it to an adapter's process(). */
package com.sun.j2me.payment;

public class Transaction {
    /** The adapter's input is needed (a new transaction starts here). */
    public static final int NEEDS_INPUT = 2;

    public static final int SUCCESSFUL = 3;

    public static final int FAILED = 4;

    public static final int REJECTED = 5;

    private final double price;
    private final String currency;
    private final String specificPriceInfo;
    private final String providerName;
    private final byte[] payload;
    private volatile int state = NEEDS_INPUT;
    private volatile boolean waiting;
    private volatile boolean needsUI;
    private volatile boolean finished;

    public Transaction(double price, String currency, String specificPriceInfo,
            String providerName, byte[] payload) {
        this.price = price;
        this.currency = currency;
        this.specificPriceInfo = specificPriceInfo;
        this.providerName = providerName;
        this.payload = payload;
    }

    public Transaction(Transaction t) {
        this(t.price, t.currency, t.specificPriceInfo, t.providerName, t.payload);
        state = t.state;
        waiting = t.waiting;
        needsUI = t.needsUI;
        finished = t.finished;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** While waiting, the host must not call process(); the adapter's form or thread is working. */
    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setNeedsUI(boolean needsUI) {
        this.needsUI = needsUI;
    }

    /** True once PaymentAdapter's own handling has ended the transaction in its final state. */
    public boolean isFinished() {
        return finished;
    }

    void finish() {
        finished = true;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSpecificPriceInfo() {
        return specificPriceInfo;
    }

    public String getProviderName() {
        return providerName;
    }

    public byte[] getPayload() {
        return payload;
    }
}
