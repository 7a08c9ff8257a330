/*
 * Stand-in for the platform's btgoep connection protocol, server side: OBEX over an RFCOMM
 * notifier, opened as a session notifier.
 */
package com.sun.midp.io.j2me.btgoep;

import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.obex.ObexTransportNotifier;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Protocol extends com.sun.midp.io.j2me.btspp.Protocol {
    /** A filter makes the notifier a push one. */
    public Connection openPrim(String name, int mode, boolean timeouts, boolean isServer,
            BTPushFilter pushFilter) throws IOException {
        return new ObexTransportNotifier(openNotifier(null, name, pushFilter, true));
    }
}
