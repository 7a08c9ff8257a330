package com.sun.kvem.jsr082.impl;

import com.sun.kvem.jsr082.bluetooth.SDDBImpl;
import com.sun.kvem.jsr082.impl.bluetooth.BluetoothController;
import com.sun.kvem.jsr082.impl.io.JSR082TCPWrapper;
import com.sun.midp.midlet.Scheduler;

import device.JSR082PushRegistryNatives;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.sun.kvem.jsr082.impl.BluetoothMIDlet.waitFor;
import static com.sun.kvem.jsr082.impl.JSR082PushRegistry.checkConnectionString;
import static com.sun.kvem.jsr082.impl.JSR082PushRegistry.checkFilterString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JSR082PushRegistryTest {
    private static int nextFd = 100;

    @BeforeClass
    public static void boot() throws Exception {
        BluetoothMIDlet.start();
    }

    @Test
    public void registrationStringsAreChecked() {
        assertTrue(checkConnectionString("btl2cap://localhost:0123456789abcdef0123456789ABCDEF;"
                + "name=Chat;master=true;encrypt=true;authorize=false;authenticate=true;"
                + "receivemtu=512;transmitmtu=672"));
        assertFalse(checkConnectionString("btl2cap://otherhost:1234"));
        assertTrue(checkFilterString("0123456789ab;authenticated;blacklist=0a0b*;12*"));
        assertFalse(checkFilterString("0123*;blacklist=xyz"));
    }

    @Test
    public void connectionStringRules() {
        assertTrue(checkConnectionString("btspp://LOCALHOST:1234"));
        String[] refused = {"btspp://localhost:0123456789abcdef0123456789abcdef0",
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
        String[] refused = {null, "", "0123", "0123456789abc", "0123456789ag", "authorized",
            "*;authorized;authenticated"};
        for (String filter : refused) {
            assertFalse(filter, checkFilterString(filter));
        }
        StringBuffer list = new StringBuffer("*;blacklist=0*");
        for (int i = 1; i < 1024; i++) {
            list.append(";1*");
        }
        assertTrue(checkFilterString(list.toString()));
        assertFalse(checkFilterString(list.append(";2*").toString()));
    }

    static int listen(String url) {
        JSR082PushRegistry push = new JSR082PushRegistry(url, "*");
        push.setFileDescriptor(++nextFd);
        new Thread(push).start();
        return nextFd;
    }

    /** Connects as a client does: finds the service in the SDDB, then its port. */
    static void connect(String uuid) throws Exception {
        SDDBImpl sddb = SDDBImpl.getSDDBInstance();
        waitFor(() -> sddb.getServiceRecords(new UUID(uuid, false)).length > 0);
        String url = sddb.getServiceRecords(new UUID(uuid, false))[0].getConnectionURL(
                ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        String n = url.substring(url.lastIndexOf(':') + 1, url.indexOf(';'));
        BluetoothController c = BluetoothController.getInstance();
        int port = url.startsWith("btl2cap:") ? c.getBTL2CAPPort(Integer.parseInt(n, 16))
            : c.getBTSPPPort(Integer.parseInt(n));
        ((InputStream) JSR082TCPWrapper.getSocketStreams(null, port)[0]).close();
    }

    static List<String> pushConnections() {
        return Arrays.asList(JSR082PushRegistry.getBluetoothConnections().split(","));
    }

    @Test
    public void listenerMakesTheDeviceDiscoverableAndTellsItOfAClient() throws Exception {
        LocalDevice device = LocalDevice.getLocalDevice();
        device.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        String uuid = Long.toHexString(System.nanoTime());
        int fd = listen("btl2cap://localhost:" + uuid + ";name=Chat");
        waitFor(() -> device.getDiscoverable() == DiscoveryAgent.GIAC);
        connect(uuid);
        waitFor(() -> JSR082PushRegistryNatives.launched.contains(fd));
        JSR082PushRegistry.killListener(new Vector());
    }

    @Test
    public void sppAndGoepListenersTellTheDeviceOtherSchemesOpenNothing() throws Exception {
        String[] schemes = {"btspp", "btgoep"};
        for (int i = 0; i < schemes.length; i++) {
            String uuid = Long.toHexString(System.nanoTime());
            int fd = listen(schemes[i] + "://localhost:" + uuid);
            connect(uuid);
            waitFor(() -> JSR082PushRegistryNatives.launched.contains(fd));
            assertTrue(pushConnections().contains("" + fd));
            JSR082PushRegistry.killListener(new Vector());
        }
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        new JSR082PushRegistry("http://localhost/", "*").run();
        assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
        assertEquals(Arrays.asList(""), pushConnections());
    }

    @Test
    public void killListenerClosesOneUnkeptListenerPerCallAndStoresTheSDDB() throws Exception {
        String[] uuids = new String[3];
        int[] fds = new int[3];
        for (int i = 0; i < 3; i++) {
            uuids[i] = Long.toHexString(System.nanoTime() + i);
            fds[i] = listen("btl2cap://localhost:" + uuids[i]);
        }
        File file = new File(Scheduler.getScheduler().getMIDletSuite().getStorageRoot(), "sddb");
        waitFor(() -> file.exists() && stored(file, uuids) == 3);
        Vector keep = new Vector();
        keep.addElement(fds[0]);
        JSR082PushRegistry.killListener(keep);
        assertEquals(2, pushConnections().size());
        assertEquals(2, stored(file, uuids));
        JSR082PushRegistry.killListener(keep);
        assertEquals(Arrays.asList("" + fds[0]), pushConnections());
        assertEquals(1, stored(file, uuids));
        JSR082PushRegistry.killListener(new Vector());
        assertEquals(Arrays.asList(""), pushConnections());
        assertEquals(0, stored(file, uuids));
    }

    static int stored(File file, String[] uuids) throws Exception {
        String sddb = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        return (int) Arrays.stream(uuids).filter(sddb::contains).count();
    }
}
