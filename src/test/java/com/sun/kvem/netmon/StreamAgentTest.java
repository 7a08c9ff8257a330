/*
 * Runs the HTTP and HTTPS agents against the device's network monitor. Each agent opens two
 * streams and interleaves single-byte and buffer writes, then closes only one. The test checks
 * that the monitor recorded each stream's URL, direction, group, bytes and closed state
 * separately, and that handles do not repeat.
 */
package com.sun.kvem.netmon;

import com.sun.kvem.system.ListenerMIDlet;

import device.NetMonitor;

import org.junit.Test;

import static org.junit.Assert.*;

public class StreamAgentTest {
    @Test
    public void agentsReportStreamsToTheMonitor() throws Exception {
        ListenerMIDlet.start();
        StreamAgent[] agents = {HttpAgent.instance(), HttpsAgent.instance()};
        int last = 0;
        for (int i = 0; i < agents.length; i++) {
            StreamAgent agent = agents[i];
            // The direction i and the group 40 + i differ per agent, so values from one agent
            // cannot pass for the other's.
            int h = agent.newStream("http://127.0.0.1/" + i, i, 40L + i);
            int other = agent.newStream("http://127.0.0.1/other", 1, 1L);
            agent.write(h, 'a');
            // A write to the second stream between writes to the first checks that bytes are kept
            // per handle.
            agent.write(other, 'z');
            // Offset 1 and length 3 of xbcdy give bcd, which after the a gives abcd.
            agent.writeBuff(h, "xbcdy".getBytes(), 1, 3);
            agent.close(h);
            NetMonitor.Stream s = NetMonitor.stream(h);
            assertEquals("http://127.0.0.1/" + i, s.url);
            assertEquals(i, s.direction);
            assertEquals(40L + i, s.group);
            assertEquals("abcd", s.bytes.toString());
            assertTrue(s.closed);
            assertEquals("z", NetMonitor.stream(other).bytes.toString());
            assertFalse(NetMonitor.stream(other).closed);
            // last holds the previous agent's second handle, so handles are checked as distinct
            // across agents as well as within one.
            assertTrue(h != other && h != last && other != last);
            last = other;
        }
    }
}
