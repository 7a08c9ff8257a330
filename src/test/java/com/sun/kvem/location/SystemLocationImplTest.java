/*
 * Puts a position into the device natives before constructing SystemLocationImpl. The base-station
 * latitude and longitude then come back as the same strings, even after the server address and
 * port setters have been called.
 */
package com.sun.kvem.location;

import com.sun.kvem.system.ListenerMIDlet;

import device.SystemLocationImplNatives;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SystemLocationImplTest {
    @Test
    public void basePositionIsTheDevicesAndServerSettersChangeNothing() throws Exception {
        ListenerMIDlet.start();
        // The values are strings and are expected back unchanged, with no numeric reformatting.
        SystemLocationImplNatives.setPosition("38.8977", "-77.0365");
        SystemLocationImpl location = new SystemLocationImpl();
        location.setServerIPAddress("127.0.0.1");
        location.setServerIPPort("8080");
        assertEquals("38.8977", location.getBSCLatitude());
        assertEquals("-77.0365", location.getBSCLongitude());
    }
}
