/*
 * Stand-in for the platform's push filter of a Bluetooth push registration. The TCP transport
 * carries no client address, so nothing is matched against it.
 */
package com.sun.kvem.jsr082.impl;

public class BTPushFilter {
    private final String filter;

    public BTPushFilter(String filter) {
        this.filter = filter;
    }
}
