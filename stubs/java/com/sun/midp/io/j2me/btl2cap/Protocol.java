/*
 * Stand-in for the platform's btl2cap connection protocol, server side: "//localhost:uuid;params"
 * opens a BTL2CAPNotifier on a free PSM, listening on a TCP port of the transport. Registered
 * with MicroEmulator's Connector, it hands any other btl2cap URL on to MicroEmulator's own.
 */
package com.sun.midp.io.j2me.btl2cap;

import com.sun.kvem.jsr082.impl.BTPushFilter;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.impl.io.JSR082Notifier;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;

import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorImpl;

public class Protocol extends ConnectorAdapter {
    /** Connector.open: a server URL opens a notifier. */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.toLowerCase().startsWith("btl2cap://localhost:")) {
            return openPrim(null, name.substring(8), mode, timeouts, true, null);
        }
        return new ConnectorImpl().open(name, mode, timeouts);
    }

    /** A filter makes the notifier a push one. */
    public Connection openPrim(SecurityToken token, String name, int mode, boolean timeouts,
            boolean isServer, BTPushFilter pushFilter) throws IOException {
        Hashtable params = parameters(name);
        BTL2CAPNotifier notifier = new BTL2CAPNotifier(false);
        notifier.serverUUID = (UUID) params.get("");
        notifier.receiveMTU = mtu(params, "receivemtu");
        notifier.transmitMTU = mtu(params, "transmitmtu");
        boolean authorize = isTrue(params, "authorize");
        boolean encrypt = isTrue(params, "encrypt");
        JSR082Notifier notif = new JSR082Notifier(token);
        BluetoothController control = BluetoothController.getInstance();
        try {
            synchronized (control) {
                notifier.psm = control.getFreePSM();
                notifier.initServerNotifier(notif, mode, (String) params.get("name"),
                        isTrue(params, "master"), authorize,
                        authorize || encrypt || isTrue(params, "authenticate"), encrypt,
                        pushFilter != null, pushFilter);
            }
        } catch (IOException e) {
            notif.close();
            throw e;
        }
        return notifier;
    }

    /**
     * The parameters of "//host:uuid;name=value;...", names in lower case, and the UUID under
     * the empty name.
     */
    public static Hashtable parameters(String name) {
        Hashtable params = new Hashtable();
        int semi = name.indexOf(';');
        String uuid = name.substring(name.indexOf(':') + 1, semi < 0 ? name.length() : semi);
        params.put("", new UUID(uuid, false));
        while (semi >= 0) {
            int next = name.indexOf(';', semi + 1);
            String param = name.substring(semi + 1, next < 0 ? name.length() : next);
            int eq = param.indexOf('=');
            params.put(param.substring(0, eq).toLowerCase(), param.substring(eq + 1));
            semi = next;
        }
        return params;
    }

    public static boolean isTrue(Hashtable params, String name) {
        return "true".equalsIgnoreCase((String) params.get(name));
    }

    private static int mtu(Hashtable params, String name) {
        String value = (String) params.get(name);
        return value == null ? L2CAPConnection.DEFAULT_MTU : Integer.parseInt(value);
    }
}
