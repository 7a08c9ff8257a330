/*
 * Checks Bluetooth push filter and connection strings, and runs one listener per registered
 * connection that waits for an incoming client. The constructor picks the transport from the URL
 * scheme. setFileDescriptor must be called before run, because run stores the opened notifier in
 * the shared notifiers table under that descriptor and passes the descriptor to connectionReceived
 * once a client gets through. killListener closes a notifier whose descriptor is no longer wanted
 * and drops it from the table; the blocked listener sees that removal when its accept fails and
 * ends without signalling. The static check methods only parse strings and open nothing.
 */
package com.sun.kvem.jsr082.impl;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.impl.bluetooth.BTEnableAlert;
import com.sun.kvem.jsr082.impl.bluetooth.BTNotifierBase;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.obex.ObexTransportNotifier;
import com.sun.midp.io.j2me.btl2cap.BTL2CAPNotifier;
import com.sun.midp.io.j2me.btl2cap.Protocol;
import com.sun.midp.io.j2me.btspp.BTSPPNotifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.obex.SessionNotifier;

public class JSR082PushRegistry implements Runnable {
    /*
     * Fields
     */
    String url;
    /**
     * Chosen by URL prefix in the constructor; any other prefix leaves type at 0, so run only
     * makes the device discoverable and opens nothing.
     */
    public final static int TYPE_L2CAP = 1;
    public final static int TYPE_GOEP = 2;
    public final static int TYPE_SPP = 3;
    /**
     * Guards notifiers and currentFriendlyName, which are shared between listener threads and
     * callers of the static methods.
     */
    private static Object threadsLock = new Object();

    /**
     * Maps an Integer descriptor to the notifier that run opened for it; when an accept fails and
     * the entry is gone, the listener was deliberately stopped.
     */
    private static Hashtable notifiers = new Hashtable();
    private static String currentFriendlyName = "";

    private int type;
    private int fd;
    /**
     * Raw push filter string, turned into a BTPushFilter when the notifier is opened.
     */
    private String filter;

    static final String LOCALHOST = "localhost";
    static final String BTGOEP = "btgoep";
    static final String BTL2CAP = "btl2cap";
    static final String BTSPP = "btspp";
    static final String AUTHORIZED = "authorized";
    static final String AUTHENTICATED = "authenticated";
    static final String BLACKLIST = "blacklist";

    /*
     * Constructors
     */

    public JSR082PushRegistry(String connURL, String filter) {
        this.url = connURL;

        if (url.startsWith("btgoep://")) {
            type = TYPE_GOEP;
        } else if (url.startsWith("btspp://")) {
            type = TYPE_SPP;
        } else if (url.startsWith("btl2cap://")) {
            type = TYPE_L2CAP;
        }

        this.filter = filter;
    }

    /*
     * Push methods
     */

    /* Keep the file descriptor so that the connection can be aborted later
     * if the corresponding MIDlet is deleted.
     */
    public void setFileDescriptor(int fd) {
        // Besides aborting, fd is the key of the notifiers entry and the value passed to
        // connectionReceived and addPushConnection, so it must be set before run starts.
        this.fd = fd;
    }

    public static void setCurrentFriendlyName(String name) {
        synchronized(threadsLock) {
            currentFriendlyName = name;
        }
    }

    public static String getCurrentFriendlyName() {
        synchronized(threadsLock) {
            return currentFriendlyName;
        }
    }

    /**
     * Closes and removes at most one notifier: the first key, in Hashtable order, that
     * filedescriptors does not contain. Vector.contains compares with equals, so the vector must
     * hold Integer values for a descriptor to count as kept. The break also stops the enumeration
     * right after the table is changed.
     */
    public static void killListener(Vector filedescriptors) {
        boolean needToRestore = false;

        synchronized(threadsLock) {
            for (Enumeration e = notifiers.keys() ; e.hasMoreElements() ;) {
                Integer i = (Integer) e.nextElement();
                if (!filedescriptors.contains(i)) {
                    Object notif = notifiers.get(i);
                    try {
                        if (notif instanceof BTNotifierBase) {
                            ((BTNotifierBase)notif).close();
                        } else
                        if (notif instanceof ObexTransportNotifier) {
                            ((ObexTransportNotifier)notif).
                                close();
                        }
                        // Set only when close succeeds; if close throws, the entry is still
                        // removed below, but removePushConnection is skipped and the database is
                        // not stored.
                        needToRestore = true;
                        BluetoothController.getInstance().removePushConnection(
                                i.toString());
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    // Removing the entry is what makes the listener's IOException handler end
                    // quietly instead of rethrowing.
                    notifiers.remove(i);
                    break;
                }
            }
        }

        // write changes into database
        if (needToRestore) {
            // Runs after the lock is released, so the database write does not hold threadsLock.
            store();
        }
    }

    /**
     * Run method starts a connection for a push notification 
     * and signals the emulator through native call.
     */
    public void run() {
        try {
            // make the device discoverable if it is not
            LocalDevice ld = LocalDevice.getLocalDevice();

            // Any discoverable mode other than GIAC, including not discoverable, leads to the
            // alert that sets the device discoverable.
            if (ld.getDiscoverable() != DiscoveryAgent.GIAC) {
                BTEnableAlert.setDeviceDiscoverable();
            }

            Connection c = null;
            boolean passedFilter = false;

            switch (type) {
                case TYPE_L2CAP:
                {
                    // The scheme is cut off, so openPrim gets the '//localhost:...' remainder
                    // together with a BTPushFilter built from the stored filter string.
                    Protocol p = new com.sun.midp.io.j2me.btl2cap.Protocol();
                    // BTL2CAPNotifier is a BTNotifierBase so this cast works
                    BTL2CAPNotifier lcn = (BTL2CAPNotifier)
                        p.openPrim(null, url.substring("btl2cap:".length()),
                                Connector.READ_WRITE, false, true,
                                new BTPushFilter(filter));

                    // Registered before accepting so that killListener can find and close this
                    // notifier while acceptAndOpen is blocked.
                    synchronized(threadsLock) {
                        notifiers.put(new Integer(fd), lcn);
                    }
                    BluetoothController.getInstance().addPushConnection(
                        new Integer(fd).toString());

                    // passedFilter is set true before each accept. Only a SECURITY_BLOCK status
                    // clears it and repeats the wait; any other BluetoothConnectionException ends
                    // the loop and still reaches connectionReceived.
                    do {
                        try {
                            passedFilter = true;
                            lcn.acceptAndOpen();
                        } catch (BluetoothConnectionException bce) {
                            bce.printStackTrace();
                            if (bce.getStatus() ==
                                    BluetoothConnectionException.
                                        SECURITY_BLOCK) {
                                passedFilter = false;
                            }
                        } catch (IOException ioe) {
                            // An IOException while the notifier is still registered goes to the
                            // outer catch, and no signal is sent. Once killListener has removed
                            // it, the listener ends here, again without a signal.
                            synchronized(threadsLock) {
                                if (notifiers.get(new Integer(fd)) != null) {
                                    throw ioe;
                                }
                            }

                            // connection removed -> end, the device is not told
                            return;
                        }
                    } while (!passedFilter);

                    // Reached after an accepted client, or after a connection error that was not a
                    // security block; tells the native side which descriptor has a connection.
                    connectionReceived(fd);
                }
                break;

                case TYPE_GOEP: {
                    com.sun.midp.io.j2me.btgoep.Protocol p =
                        new com.sun.midp.io.j2me.btgoep.Protocol();
                    SessionNotifier sn = (SessionNotifier)
                        p.openPrim(url.substring("btgoep:".length()),
                            Connector.READ_WRITE, false, true,
                            new BTPushFilter(filter));

                    synchronized(threadsLock) {
                        notifiers.put(new Integer(fd), sn);
                    }

                    BluetoothController.getInstance().addPushConnection(
                        new Integer(fd).toString());

                    do {
                        try {
                            // use of a fake server handler is needed
                            passedFilter = true;
                            c = sn.acceptAndOpen(new FakeServerRequestHandler());
                        } catch (BluetoothConnectionException bce) {
                            bce.printStackTrace();
                            if (bce.getStatus() ==
                                    BluetoothConnectionException.
                                        SECURITY_BLOCK) {
                                passedFilter = false;
                            }
                        } catch (NullPointerException npe) {
                            // connection closed
                        } catch (IOException ioe) {
                            synchronized(threadsLock) {
                                if (notifiers.get(new Integer(fd)) != null) {
                                    throw ioe;
                                }
                            }
                            // connection removed -> end, the device is not told
                            return;
                        }
                    } while (!passedFilter);

                    // A NullPointerException from acceptAndOpen leaves passedFilter true, so that
                    // path also ends here with the signal.
                    connectionReceived(fd);
                }
                break;

                case TYPE_SPP: {
                    com.sun.midp.io.j2me.btspp.Protocol p =
                        new com.sun.midp.io.j2me.btspp.Protocol();
                    BTSPPNotifier scn = (BTSPPNotifier)
                        p.openPrim(null, url.substring("btspp:".length()),
                            Connector.READ_WRITE, false, true,
                            new BTPushFilter(filter));

                    synchronized(threadsLock) {
                        notifiers.put(new Integer(fd), scn);
                    }

                    BluetoothController.getInstance().addPushConnection(
                        new Integer(fd).toString());
                    do {
                        try {
                            passedFilter = true;
                            c = scn.acceptAndOpen();
                        } catch (BluetoothConnectionException bce) {
                            bce.printStackTrace();
                            if (bce.getStatus() ==
                                    BluetoothConnectionException.
                                        SECURITY_BLOCK) {
                                passedFilter = false;
                            }
                        } catch (BluetoothStateException bse) {
                            // connection closed
                            scn.close();
                            // Ends after closing the notifier, and the notifiers entry stays in
                            // place. BluetoothStateException is an IOException, so its catch has
                            // to come before the general one.
                            return;
                        } catch (IOException ioe) {
                            synchronized(threadsLock) {
                                if (notifiers.get(new Integer(fd)) != null) {
                                    throw ioe;
                                }
                            }
                            // connection removed -> end, the device is not told
                            return;
                        }
                    } while (!passedFilter);

                    connectionReceived(fd);
                }
                break;
            }
        } catch (Exception e) {
            // Every failure not handled inside a case ends here, including the rethrown
            // IOExceptions and openPrim errors, so connectionReceived is not called for it.
            e.printStackTrace();
        }
    }

    /**
     * Internal method to make a native call
     * to signal the Java code in the emulator
     * @param fd file descriptor of the connection
     */
    static native void connectionReceived(int fd);

    /**
     * Native call that returns the registered Bluetooth
     * push connections.
     */
    public static native String getBluetoothConnections();

    /**
     * Checks if the filter has the right format.
     * Filter is like : "[addr][?][*][?][addr]"
     */
    private static boolean checkCorrectAddressFilter(String str) {
        // Accepts only hex digits, '?' and '*'. For example, '0012345678ab' (12 chars) and '0012*'
        // (shorter but starred) pass, while '0012' (short, no star), the empty string and any
        // 13-character string fail; a '?' counts as one character and does not relax the length.
        boolean hasStar = false;
        int i;
        char c;

        /* Accepts 0-9 , a-f , ? and * */
        for(i=0; i< str.length(); i++) {
            c = Character.toLowerCase(str.charAt(i));

            if (( Character.isDigit(c) ) ||
                    (c == 'a') || (c == 'b') || (c == 'c') ||
                    (c == 'd') || (c == 'e') || (c == 'f')) {
                continue;
            }

            if (c == '?') {
                continue;
            }

            if (c == '*') {
                hasStar = true;
                continue;
            }

            // any other chars are not allowed
            return false;
        }

        // length must be equal to 6 byte BT address,
        // or shorter if a '*' is used
        if ((str.length() != 12) &&
            ( ((str.length() < 12) && !hasStar) ||
              (str.length() > 12) )) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive, so 'TRUE' and 'False' both pass.
     */
    private static boolean isBoolean(String str) {
        return ( (str.toLowerCase().equals("true")) ||
                 (str.toLowerCase().equals("false")) );
    }

    /*
     * Checks if the syntax of a filter string is correct.
     */
    public static boolean checkFilterString(String filter) throws IllegalArgumentException {
        // Example: '0012*;authenticated;blacklist=00ab*;0012345678ab' passes. '0012*' is a direct
        // address filter and 'authenticated' follows it; the blacklist token then switches to
        // checking each ';'-separated entry after '=' as an address filter.
        if ( (filter==null) || (filter.length()<1) ) {
            return false;
        }

        int filterPos = 0, index;
        String tmp;
        boolean directFilter = false;
        boolean blackList = false;
        boolean auth = false;

        do {
            index = filter.indexOf(';', filterPos);

            if(index == -1)
                tmp = filter.substring(filterPos);
            else
                tmp = filter.substring(filterPos, index);

            // Only one of authenticated or authorized may appear in total, and it is rejected if
            // no address filter came before it.
            if ( (tmp.toLowerCase().equals(AUTHENTICATED)) ||
                 (tmp.toLowerCase().equals(AUTHORIZED)) ) {
                if (auth) {
                    return false;
                } else {
                    auth = true;
                }

                // authenticated or authorized keywords shall come
                // after a simple filtering
               if (!directFilter) {
                   return false;
               }
            } else if ( tmp.toLowerCase().startsWith(BLACKLIST) ) {
                blackList = true;
                // The first '=' anywhere in the filter starts the blacklist entries, so every
                // token after the blacklist keyword is read as a blacklist address.
                filterPos = filter.indexOf('=') + 1;
                break;
            } else {
                // check for wrong arguments
                if(tmp.length() > 12)
                    return false;

                // Tokens longer than 12 characters were already rejected above, so this sets the
                // flag and leaves the character and length rules to checkCorrectAddressFilter.
                directFilter = true;
                if( !checkCorrectAddressFilter(tmp) )
                    return false;
            }
            // When index is -1 this sets filterPos to 0, but the loop ends on that same index, so
            // the value is not read.
            filterPos = index + 1;

        } while(index != -1);

        if (blackList) {
            // The counter is tested before each entry is read: entries 1 to 1024 pass the test,
            // and the 1025th finds counter at 1025 and fails.
            int counter=1;
            do {
                // at most 1024 filters are accepted
                if (counter++>1024) {
                    return false;
                }

                // A trailing ';' yields an empty last entry, which fails the address check.
                index = filter.indexOf(';', filterPos);
                if(index == -1)
                    tmp = filter.substring(filterPos);
                else
                    tmp = filter.substring(filterPos, index);

                //check for wrong arguments
                if(!checkCorrectAddressFilter(tmp))
                    return false;
                filterPos = index + 1;
            } while(index != -1);
        }

        // URL string is correct if we arrive here
        return true;
    }

    public static boolean checkConnectionString(String connURL) throws IllegalArgumentException{
        int currentPos = 0;
        String tmp;

        // stores the parameters
        Hashtable params;

        // parse the protocol part
        int index = connURL.indexOf(':');
        if (index == -1) {
            return false;
        }
        String protocol = connURL.substring(0,index);
        connURL = connURL.substring(index+1);

        // parse first '/' char
        if (!connURL.startsWith("//")) {
            return false;
        }

        // parse the localhost part
        currentPos = 2;
        index = currentPos+LOCALHOST.length();
        // the localhost part and the ':' after it must be there
        if (connURL.length() <= index) {
            return false;
        }
        tmp = connURL.substring(currentPos,index);

        if (!tmp.toLowerCase().equals(LOCALHOST)) {
            return false;
        }

        // parse the ':' char
        currentPos = index++;
        if (connURL.charAt(currentPos++) !=':') {
            return false;
        }

        // parse the uuid string
        index = connURL.indexOf(';');
        String uuid;
        if(index == -1)
            uuid = connURL.substring(currentPos);
        else
            uuid = connURL.substring(currentPos, index);

        // max 32 characters
        if (uuid.length()>32) {
            return false;
        }

        char c;
        for(int i=0; i< uuid.length(); i++) {
            c = Character.toLowerCase(uuid.charAt(i));

            if (!((Character.isDigit(c)) ||
                   (c == 'a') || (c == 'b') || (c == 'c') ||
                   (c == 'd') || (c == 'e') || (c == 'f'))) {
                return false;
            }
        }

        // filter if only service uuid
        if (index == -1) {
            return true;
        }

        // parse the parameters
        params = new Hashtable();

        // Each pass reads one 'name=value' pair. A segment without '=' fails, names are
        // lower-cased before lookup, and a name seen before fails even if its case differs.
        while(index != -1) {
            currentPos = index + 1;

            index = connURL.indexOf('=', currentPos);

            // test if it is a valid param name
            if (index == -1) {
                return false;
            }

            String param = connURL.substring(currentPos,index);
            param = param.toLowerCase();

            // receivemtu and transmitmtu are allowed only when the scheme is exactly 'btl2cap',
            // because the scheme is compared case-sensitively.
            if ( !(param.toLowerCase().equals("name")       ||
                   param.toLowerCase().equals("master")     ||
                   param.toLowerCase().equals("encrypt")    ||
                   param.toLowerCase().equals("authorize")  ||
                   param.toLowerCase().equals("authenticate") ||
                   (param.toLowerCase().equals("receivemtu") &&
                    protocol.equals(BTL2CAP) ) ||
                   (param.toLowerCase().equals("transmitmtu") &&
                    protocol.equals(BTL2CAP) )
                 )
                ||
                 params.containsKey(param.toLowerCase()) // it must be unique
               ) {
                    return false;
            }

            // the value has to be an int for receivemtu and transmitmtu,
            // or a boolean for all params except name
            currentPos = index + 1;
            // A value runs to the next ';' or to the end, so a trailing ';' leaves an empty
            // segment with no '=', which fails on the next pass.
            index=connURL.indexOf(';', currentPos);
            if(index == -1)
                tmp = connURL.substring(currentPos);
            else
                tmp = connURL.substring(currentPos, index);

            params.put(param.toLowerCase(), tmp);

            if ( param.toLowerCase().equals("receivemtu") ||
                 param.toLowerCase().equals("transmitmtu") ) {
                try {
                    Integer.parseInt(tmp,10);
                } catch (NumberFormatException nfe) {
                    return false;
                }
            } else {
                // The name value is not checked; every other listed parameter needs true or false,
                // in any case.
                if ( !((param.toLowerCase().equals("name") ||
                     (isBoolean(tmp))))
                   ) {
                    return false;
                }
            }
        }

        // test contents of params
        String authorize = (String)params.get("authorize");
        String authenticate = (String)params.get("authenticate");
        String encrypt = (String)params.get("encrypt");

        // must be authenticated if authorized
        if ( (authenticate != null) && (authorize != null) &&
             (authorize.toLowerCase().equals("true")) && 
             (authenticate.toLowerCase().equals("false")) ) {
            return false;
        }

	// must be authenticated if encrypted
        if ( (encrypt != null) && (encrypt.toLowerCase().equals("true")) && 
             (authenticate != null) && (authenticate.toLowerCase().equals("false")) ) {
            return false;
        }

        return true;
    }

    /**
     * Stores the service discovery database.
     */
    private static void store() {
        try {
            // The returned device is not used; getLocalDevice can throw BluetoothStateException,
            // an IOException, which the catch below reports.
            LocalDevice.getLocalDevice();
            SDDBImpl sddb = SDDBImpl.getSDDBInstance();
            sddb.store(true);
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
