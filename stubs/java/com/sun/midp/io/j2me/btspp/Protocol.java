/*
 * Stand-in for the platform's btspp connection protocol, server side: "//localhost:uuid;params"
 * opens a BTSPPNotifier on a free RFCOMM channel, listening on a TCP port of the transport.
 */
package com.sun.midp.io.j2me.btspp;

import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.impl.io.JSR082Notifier;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.UUID;
import javax.microedition.io.Connection;

public class Protocol {
    /** A filter makes the notifier a push one. */
    public Connection openPrim(SecurityToken token, String name, int mode, boolean timeouts,
            boolean isServer, BTPushFilter pushFilter) throws IOException {
        // isServer is ignored, so client URLs, which JSR 82 connects out with, also get a
        // notifier.
        return openNotifier(token, name, pushFilter, false);
    }

    /** Opens the notifier; with OBEX its record says OBEX runs on the channel (btgoep). */
    protected BTSPPNotifier openNotifier(SecurityToken token, String name,
            BTPushFilter pushFilter, boolean obex) throws IOException {
        Hashtable params = com.sun.midp.io.j2me.btl2cap.Protocol.parameters(name);
        JSR082Notifier notif = new JSR082Notifier(token);
        BluetoothController control = BluetoothController.getInstance();
        try {
            synchronized (control) {
                return new BTSPPNotifier((UUID) params.get(""), notif, control.getFreeChannel(),
                        (String) params.get("name"), pushFilter != null, pushFilter, obex);
            }
        } catch (IOException e) {
            notif.close();
            throw e;
        }
    }
}
