/*
 * Checks JSR082PushRegistry's parsing of Bluetooth push URLs and filters, then registers real push
 * connections through PushRegistry. For each registration it waits for the descriptor to appear in
 * BluetoothController, the service record to appear in the SDDB, and the SDDB file to be written.
 * A client is simulated by opening a TCP stream to the port the controller maps the service to.
 * The test then checks that only still-registered connections get their descriptor launched by the
 * device natives.
 */
package com.sun.kvem.jsr082.impl;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.impl.io.JSR082TCPWrapper;
import com.sun.midp.midlet.Scheduler;

import device.JSR082PushRegistryNatives;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.PushRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.sun.kvem.jsr082.impl.BluetoothMIDlet.waitFor;
import static com.sun.kvem.jsr082.impl.JSR082PushRegistry.checkConnectionString;
import static com.sun.kvem.jsr082.impl.JSR082PushRegistry.checkFilterString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class JSR082PushRegistryTest {
    @BeforeClass
    public static void boot() throws Exception {
        BluetoothMIDlet.start();
    }

    @Test
    public void registrationStringsAreChecked() {
        // A 32-digit mixed-case hex UUID with every known parameter set is accepted.
        assertTrue(checkConnectionString("btl2cap://localhost:0123456789abcdef0123456789ABCDEF;"
                + "name=Chat;master=true;encrypt=true;authorize=false;authenticate=true;"
                + "receivemtu=512;transmitmtu=672"));
        // Only localhost is accepted as the host.
        assertFalse(checkConnectionString("btl2cap://otherhost:1234"));
        // A 12-digit address, authenticated, a blacklist pattern and further patterns are accepted
        // together.
        assertTrue(checkFilterString("0123456789ab;authenticated;blacklist=0a0b*;12*"));
        // The wildcard pattern is valid, but a blacklist value of xyz is not.
        assertFalse(checkFilterString("0123*;blacklist=xyz"));
    }

    @Test
    public void connectionStringRules() {
        assertTrue(checkConnectionString("btspp://LOCALHOST:1234"));
        // The refused cases are a bare scheme, host local, no UUID, 33 hex digits, a non-hex
        // digit, receivemtu on btspp, a non-numeric MTU and an unknown parameter. Also refused are
        // name twice in different case, master with no value, master=yes, and authorize or encrypt
        // set to true while authenticate is false.
        String[] refused = {"btspp", "btspp://local", "btspp://localhost",
            "btspp://localhost:0123456789abcdef0123456789abcdef0",
            "btspp://localhost:12g4", "btspp://localhost:1234;receivemtu=512",
            "btl2cap://localhost:1234;receivemtu=big", "btgoep://localhost:1234;color=red",
            "btgoep://localhost:1;name=a;NAME=b", "btgoep://localhost:1;master",
            "btgoep://localhost:1;master=yes",
            "btgoep://localhost:1;authorize=true;authenticate=false",
            "btgoep://localhost:1;authenticate=false;encrypt=true"};
        for (String url : refused) {
            assertFalse(url, checkConnectionString(url));
        }
    }

    @Test
    public void filterStringRules() {
        assertTrue(checkFilterString("0123*"));
        // The refused cases are null, empty, four digits with no wildcard, thirteen digits, a
        // non-hex digit, authorized with no address, and a wildcard followed by both authorized
        // and authenticated.
        String[] refused = {null, "", "0123", "0123456789abc", "0123456789ag", "authorized",
            "*;authorized;authenticated"};
        for (String filter : refused) {
            assertFalse(filter, checkFilterString(filter));
        }
        // blacklist=0* plus 1023 copies of 1* makes 1024 patterns, which is accepted. One more
        // pattern, making 1025, is refused.
        StringBuffer list = new StringBuffer("*;blacklist=0*");
        for (int i = 1; i < 1024; i++) {
            list.append(";1*");
        }
        assertTrue(checkFilterString(list.toString()));
        assertFalse(checkFilterString(list.append(";2*").toString()));
    }

    static String uuid() {
        // Gives a fresh hex string for each call, used as a long UUID so each test registers
        // services no earlier run left in the SDDB.
        return Long.toHexString(System.nanoTime());
    }

    /** Registers through PushRegistry; the descriptor is the push connection it adds. */
    static int register(String url) throws Exception {
        BluetoothController c = BluetoothController.getInstance();
        // Snapshot of the push connections before registering. The new descriptor is the one entry
        // that differs afterwards.
        List<String> before = Arrays.asList(c.getPushConnections());
        PushRegistry.registerConnection(url, BluetoothMIDlet.class.getName(), "*");
        // Registration completes asynchronously, so the test waits for the list to grow.
        waitFor(() -> c.getPushConnections().length > before.size());
        List<String> added = new ArrayList<>(Arrays.asList(c.getPushConnections()));
        added.removeAll(before);
        // Takes the first added entry. This assumes only this registration changed the list
        // meanwhile.
        return Integer.parseInt(added.get(0));
    }

    /** The port of the service, once its listener accepts (its record is in the SDDB). */
    static int port(String uuid) throws Exception {
        SDDBImpl sddb = SDDBImpl.getSDDBInstance();
        // The record appears only once the service's listener accepts, so the test waits for it.
        waitFor(() -> sddb.getServiceRecords(new UUID(uuid, false)).length > 0);
        String url = sddb.getServiceRecords(new UUID(uuid, false))[0].getConnectionURL(
                ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        // The URL is cut between the last colon and the first semicolon to get the channel.
        String n = url.substring(url.lastIndexOf(':') + 1, url.indexOf(';'));
        BluetoothController c = BluetoothController.getInstance();
        // An L2CAP channel is a hex PSM and an SPP channel is a decimal number. The controller
        // maps either to the TCP port that stands in for it.
        return url.startsWith("btl2cap:") ? c.getBTL2CAPPort(Integer.parseInt(n, 16))
            : c.getBTSPPPort(Integer.parseInt(n));
    }

    /** Connects as a client does: finds the service in the SDDB, then its port. */
    static void connect(String uuid) throws Exception {
        ((InputStream) JSR082TCPWrapper.getSocketStreams(null, port(uuid))[0]).close();
    }

    static List<String> pushConnections() {
        // The device reports descriptors as one comma-separated string. With none left, split
        // gives a list holding one empty string.
        return Arrays.asList(JSR082PushRegistry.getBluetoothConnections().split(","));
    }

    @Test
    public void registrationTellsTheDeviceOfAClientAndAKilledOneTellsNothing() throws Exception {
        // authorize=true without authentication is refused at registration as well as by
        // checkConnectionString.
        assertThrows(IllegalArgumentException.class, () -> PushRegistry.registerConnection(
                "btl2cap://localhost:1234;authorize=true;authenticate=false", "M", "*"));
        LocalDevice device = LocalDevice.getLocalDevice();
        // Made undiscoverable first so that the wait below shows registration switched the device
        // to GIAC.
        device.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        String[] uuids = {uuid(), uuid()};
        String killed = "btl2cap://localhost:" + uuids[0];
        String kept = "btl2cap://localhost:" + uuids[1] + ";name=Chat";
        int killedFd = register(killed);
        int keptFd = register(kept);
        waitFor(() -> device.getDiscoverable() == DiscoveryAgent.GIAC);
        // Waits until the first service's listener has accepted before it is unregistered.
        port(uuids[0]);
        // The SDDB is stored in a file named sddb under the suite's storage root.
        File file = new File(Scheduler.getScheduler().getMIDletSuite().getStorageRoot(), "sddb");
        waitFor(() -> file.exists() && stored(file, uuids) == 2);
        assertTrue(PushRegistry.unregisterConnection(killed));
        // No wait here: unregistering has already removed the record from the file.
        assertEquals(1, stored(file, uuids));
        connect(uuids[1]);
        waitFor(() -> JSR082PushRegistryNatives.launched.contains(keptFd));
        // A connection to the kept service launched its descriptor, and the unregistered one was
        // never launched.
        assertFalse(JSR082PushRegistryNatives.launched.contains(killedFd));
        PushRegistry.unregisterConnection(kept);
    }

    @Test
    public void sppAndGoepRegistrationsTellTheDeviceAndUnregisterCloses() throws Exception {
        String[] schemes = {"btspp", "btgoep"};
        for (int i = 0; i < schemes.length; i++) {
            String uuid = uuid();
            String url = schemes[i] + "://localhost:" + uuid;
            // The same flow runs for SPP and GOEP: register, connect, wait for the launch, check
            // the descriptor is listed, then unregister.
            int fd = register(url);
            connect(uuid);
            waitFor(() -> JSR082PushRegistryNatives.launched.contains(fd));
            assertTrue(pushConnections().contains("" + fd));
            PushRegistry.unregisterConnection(url);
        }
        // After both are unregistered, no Bluetooth push connection remains.
        assertEquals(Arrays.asList(""), pushConnections());
    }

    static int stored(File file, String[] uuids) throws Exception {
        // Read as ISO-8859-1 so each byte becomes one character and a UUID's text can be found
        // with contains.
        String sddb = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        return (int) Arrays.stream(uuids).filter(sddb::contains).count();
    }
}
