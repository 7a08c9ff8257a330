/*
 * Checks content-handler registration and exit-URI launching. Installing a JAD stores one registry
 * record per declared URI scheme and media type, and removing a suite drops its records. An exit
 * URI set by the running MIDlet fills a single scheduled slot with the matching handler, and
 * booting runs that handler with its launch info and empties the slot. Before each test the device
 * is booted with Caller, and a Target suite is installed whose Target MIDlet handles schemes foo
 * and bar and whose Caller MIDlet handles image/png. Records read back as
 * "suiteId,class,scheme,mediaType"; the slot reads "suiteId,class,mediaType,referringURI,uri".
 */
package com.sun.midp.content;

import static org.junit.Assert.*;

import com.sun.kvem.system.MugletImpl;
import com.sun.kvem.system.SystemImpl;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.midletsuite.Installer;
import com.sun.midp.midletsuite.InvalidJadException;
import com.sun.midp.security.SecurityToken;

import device.Boot;
import device.MugletRegistryNatives;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MugletTest {
    /**
     * Does nothing on start, so any suite naming it can be installed and booted without another
     * loadable class.
     */
    public static class Caller extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** Exits to a URI of the "foo" scheme that Target handles. */
    public static class Exiter extends Caller {
        /**
         * The exit URI is set before notifyDestroyed, so the launch is scheduled by the time the
         * boot run ends.
         */
        protected void startApp() {
            SystemImpl.getSystemImplObj().setExitURI("foo:bar");
            notifyDestroyed();
        }
    }

    /** Records the launch info it gets, then exits. */
    public static class Target extends Caller {
        /**
         * Static so the test can read it after the MIDlet is gone; null when the MIDlet was
         * started without a scheduled launch.
         */
        static String info;

        protected void startApp() {
            MugletImpl m = MugletImpl.getMuglet();
            // Reads "mediaType|referringURI|uri"; string concatenation turns a null media type
            // into "null".
            info = m == null ? null : m.getMediaType() + "|" + m.getReferringURI() + "|" + m.getURI();
            notifyDestroyed();
        }
    }

    static final String CALLER = Caller.class.getName();
    static final String TARGET = Target.class.getName();
    /**
     * The referring-URI field of a slot with its surrounding commas, naming the running MIDlet as
     * "midlet:" plus its class; the media-type field before it stays empty for scheme matches.
     */
    static final String FROM = ",midlet:" + CALLER + ",";
    static final Installer INSTALLER = Installer.getInstaller(new SecurityToken());

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private String target;

    @Before
    public void installTarget() throws Exception {
        // Booting with Caller makes its suite the scheduler's current one, whose storage root
        // stored() reads.
        Boot.start(CALLER);
        // The returned suite id is the first field of every record and slot string checked below.
        target = INSTALLER.installJad(jad("Target", "MIDlet-1: T, , " + TARGET,
                "Content-1-Handler: uri-scheme, foo, bar", "MIDlet-2: V, , " + CALLER,
                "Content-2-Handler: media-type, image/png"));
    }

    /** Writes a JAD of suite name (vendor T) with the given lines. */
    private String jad(String name, String... lines) throws Exception {
        // The temporary folder is fresh for each test, so the same suite names can be reused.
        File f = dir.newFile(name + ".jad");
        // Vendor T with the given name gives suite ids like "T_B" and "T_Inv", as the assertions
        // below expect.
        Files.write(f.toPath(), ("MIDlet-Name: " + name + "\nMIDlet-Vendor: T\nMIDlet-Version: 1.0\n"
                + String.join("\n", lines) + "\n").getBytes());
        return f.getPath();
    }

    private static String stored(String key) {
        String root = Scheduler.getScheduler().getMIDletSuite().getStorageRoot();
        // Looks the key up in the registry under the current suite's storage root; null when no
        // record exists.
        return MugletRegistryNatives.getMuglet(null, key, root);
    }

    private static String slot() {
        // Gives the pending launch, or "" once it has been consumed.
        return MugletRegistryNatives.getScheduledMuglet(null);
    }

    @Test
    public void installStoresOneRecordPerSchemeAndMediaType() {
        assertEquals(target + "," + TARGET + ",foo,", stored("foo"));
        assertEquals(target + "," + TARGET + ",bar,", stored("bar"));
        // A media-type record has a single space in its scheme field.
        assertEquals(target + "," + CALLER + ", ,image/png", stored("image/png"));
        assertTrue(Arrays.asList(INSTALLER.list()).contains(target));
    }

    @Test
    public void installRefusesUnloadableMidletAndStopsAtHandlerGap() throws Exception {
        try {
            // A suite whose MIDlet class cannot be loaded is refused with reason 36, and neither
            // the suite nor its handler record is kept.
            INSTALLER.installJad(jad("Broken", "MIDlet-1: B, , no.such.Midlet",
                    "Content-1-Handler: uri-scheme, broken"));
            fail();
        } catch (InvalidJadException e) {
            assertEquals(36, e.getReason());
        }
        assertNull(INSTALLER.getMIDletSuite("T_Broken"));
        assertNull(stored("broken"));
        // A handler of neither kind is dropped; the numbering stops at the first missing handler.
        String id = INSTALLER.installJad(jad("Gaps", "MIDlet-1: A, , " + CALLER,
                "Content-1-Handler: other, odd", "MIDlet-2: B, , " + CALLER,
                "Content-2-Handler: uri-scheme, two", "MIDlet-3: C, , " + CALLER,
                "MIDlet-4: D, , " + CALLER, "Content-4-Handler: uri-scheme, four"));
        // A handler kind other than uri-scheme or media-type yields no record, while MIDlet-2's
        // scheme is still stored.
        assertNull(stored("odd"));
        assertEquals(id + "," + CALLER + ",two,", stored("two"));
        // MIDlet-3 has no Content-3-Handler, so scanning stops there and MIDlet-4's scheme is
        // never stored.
        assertNull(stored("four"));
    }

    @Test
    public void removeDropsOnlyThatSuitesRecords() throws Exception {
        String a = INSTALLER.installJad(jad("A", "MIDlet-1: A, , " + CALLER, "Content-1-Handler: uri-scheme, ua"));
        INSTALLER.installJad(jad("B", "MIDlet-1: B, , " + CALLER, "Content-1-Handler: uri-scheme, ub"));
        // Removing suite A leaves B's record, whose id is "T_B".
        INSTALLER.remove(a);
        assertNull(stored("ua"));
        assertFalse(Arrays.asList(INSTALLER.list()).contains(a));
        assertEquals("T_B," + CALLER + ",ub,", stored("ub"));
    }

    @Test
    public void exitUriSchedulesRegisteredScheme() {
        // Target handles foo, so the slot names Target's suite and class and leaves the media type
        // empty.
        SystemImpl.getSystemImplObj().setExitURI("foo:bar");
        assertEquals(target + "," + TARGET + "," + FROM + "foo:bar", slot());
    }

    @Test
    public void exitUriMidletAmsUnknownAndTooLong() {
        SystemImpl sys = SystemImpl.getSystemImplObj();
        // A midlet: URI names the class directly; with the // form and a query, the whole URI is
        // kept in the slot.
        sys.setExitURI("midlet:" + TARGET);
        assertEquals(target + "," + TARGET + "," + FROM + "midlet:" + TARGET, slot());
        sys.setExitURI("midlet://" + TARGET + "?a=1");
        assertEquals(target + "," + TARGET + "," + FROM + "midlet://" + TARGET + "?a=1", slot());
        MugletRegistryNatives.setContentIdDescriptor("c1", "x,image/png,file:///pic.png");
        sys.setExitURI("ams://c1");
        String ams = target + "," + CALLER + ",image/png" + FROM + "file:///pic.png";
        assertEquals(ams, slot());
        // An unknown scheme and an unknown content id both leave the earlier slot in place.
        sys.setExitURI("zzz:q");
        sys.setExitURI("ams://none");
        assertEquals(ams, slot());
        try {
            // 509 letters after "foo:" make a 513-character URI, which must throw and leave the
            // slot unchanged.
            sys.setExitURI("foo:" + new String(new char[509]).replace('\0', 'a'));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(ams, slot());
        }
    }

    @Test
    public void bootRunsScheduledMugletWithItsLaunchInfoOnce() throws Exception {
        // Exiter schedules foo:bar and exits, and the boot run then starts Target with that
        // launch; matching by scheme leaves the media type null.
        Boot.run(Exiter.class.getName());
        assertEquals("null|midlet:" + Exiter.class.getName() + "|foo:bar", Target.info);
        assertEquals("", slot());
        // The slot was emptied by the first run, so starting Target again gives it no launch info.
        Boot.run(TARGET);
        assertNull(Target.info);
    }

    @Test
    public void invocationInstallsSuiteFromJad() throws Exception {
        CHInstallerInvoker invoker = CHInstallerInvoker.newInstance();
        // The invoker works against the registry of the named MIDlet, here the running Caller.
        invoker.prepareRegistry(CALLER, new SecurityToken());
        assertTrue(invoker.invoke(jad("Inv", "MIDlet-1: I, , " + CALLER, "Content-1-Handler: uri-scheme, inv")));
        assertEquals("T_Inv," + CALLER + ",inv,", stored("inv"));
    }

    @Test
    public void invocationOfJarUrlAndWithoutRegistry() throws Exception {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("MIDlet-Name", "Jar");
        a.putValue("MIDlet-Vendor", "T");
        a.putValue("MIDlet-1", "J, , " + CALLER);
        a.putValue("Content-1-Handler", "uri-scheme, jar1");
        File jar = dir.newFile("s.jar");
        // The JAR holds only a manifest, whose attributes stand in for the JAD's.
        new JarOutputStream(new FileOutputStream(jar), mf).close();
        CHInstallerInvoker invoker = CHInstallerInvoker.newInstance();
        invoker.prepareRegistry(CALLER, new SecurityToken());
        assertTrue(invoker.invoke(jar.toURI().toString()));
        assertEquals("T_Jar," + CALLER + ",jar1,", stored("jar1"));
        CHInstallerInvoker unprepared = CHInstallerInvoker.newInstance();
        // Prepared for a class with no installed suite, the invoker refuses and stores no record.
        unprepared.prepareRegistry("no.such.App", new SecurityToken());
        assertFalse(unprepared.invoke(jad("Lost", "MIDlet-1: L, , " + CALLER, "Content-1-Handler: uri-scheme, lost")));
        assertNull(stored("lost"));
    }
}
