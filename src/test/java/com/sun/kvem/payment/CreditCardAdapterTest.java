/*
 * Runs the credit card payment adapter inside ShopMIDlet against a local HTTPS billing server that
 * the test's SSL context trusts. Each test gets a new adapter through open, drives the card form
 * by setting fields and pressing commands as the soft keys do, and then finishes the transaction
 * by calling process until it ends. Assertions cover brand lookup, price validation, form errors,
 * cancel, and the request headers and outcomes, with the billing URL taken from the https.url
 * property or from the brand string.
 */
package com.sun.kvem.payment;

import static org.junit.Assert.*;

import com.sun.j2me.payment.PaymentAdapter;
import com.sun.j2me.payment.PaymentException;
import com.sun.j2me.payment.Transaction;
import com.sun.net.httpserver.Headers;

import device.BillingServer;
import device.Boot;

import java.io.File;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class CreditCardAdapterTest {
    /**
     * Shared by every test. The adapter and transaction below are set by open for each payment,
     * and t is replaced by each process call.
     */
    private static ShopMIDlet midlet;
    private static BillingServer server;
    private PaymentAdapter adapter;
    private Transaction t;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (ShopMIDlet) Boot.start(ShopMIDlet.class.getName());
        server = new BillingServer();
        // The device trusts the billing server's certificate.
        KeyStore keys = KeyStore.getInstance(new File(BillingServer.KEY_STORE),
                BillingServer.PASSWORD.toCharArray());
        // The trust store holds the billing server's key store, and the default HTTPS socket
        // factory uses it for every later connection.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @AfterClass
    public static void stop() {
        server.stop();
        // Cleared so the property set by reset does not outlive this class.
        System.clearProperty("https.url");
    }

    @Before
    public void reset() {
        System.setProperty("https.url", server.url());
        // Every test starts with the server refusing payments and with no recorded requests.
        server.setAccepting(false);
        server.getRequests().clear();
    }

    @Test
    public void adapterPerBrand() throws Exception {
        // Brand names are upper case. A brand may be followed by a comma and a server URL, with
        // spaces around the comma.
        String[] known = {"VISA", "MASTERCARD", "AMEX", "AMEX , https://127.0.0.1"};
        for (int i = 0; i < known.length; i++) {
            assertNotNull(known[i], CreditCardAdapter.getInstance(known[i]));
        }
        assertNull(CreditCardAdapter.getInstance("visa"));
        // An unknown brand gives null even when a URL is supplied.
        assertNull(CreditCardAdapter.getInstance("DINERS, https://127.0.0.1"));
        PaymentAdapter a = CreditCardAdapter.getInstance("VISA");
        // A price of 0 is accepted. A missing feature ID, whether null or empty, fails with reason
        // 10.
        a.validatePriceInfo(0, "feature-1");
        String[] missing = {null, ""};
        for (int i = 0; i < missing.length; i++) {
            try {
                a.validatePriceInfo(12.5, missing[i]);
                fail();
            } catch (PaymentException e) {
                assertEquals(10, e.getReason());
            }
        }
    }

    @Test
    public void cardFormInFrontOfMIDletAndCancel() throws Exception {
        Form form = open("AMEX");
        assertTrue(t.isWaiting());
        assertEquals("12.50 USD", text(form, "Amount:"));
        assertEquals("AMEX", text(form, "Card type:"));
        press(form, "Cancel");
        // Cancel ends the transaction as REJECTED, returns to the shop screen and never contacts
        // the server.
        assertEquals(Transaction.REJECTED, finish());
        assertSame(midlet.shop, screen("Shop"));
        assertEquals(0, server.getRequests().size());
    }

    @Test
    public void validationReasonsAndBack() throws Exception {
        // Each row gives holder, number, expiry and the expected message. An empty verification
        // field is allowed. The numbers that fail are one with its last digit changed, a number
        // used for MASTERCARD further down, and an 11-digit number.
        String[][] cases = {
            {"", "4111111111111111", "12/2099", "All fields except verification have to be filled."},
            {"Ann", "4111111111111111", "1/209", "Expiration date is in wrong format."},
            {"Ann", "4111111111111111", "12-2099", "Expiration date is in wrong format."},
            {"Ann", "4111111111111111", "13/2099", "Wrong month number in expiration day."},
            {"Ann", "4111111111111111", "1/2000", "Card has already expired."},
            {"Ann", "4111111111111110", "12/2099", "Wrong credit card number."},
            {"Ann", "5500000000000004", "12/2099", "Wrong credit card number."},
            {"Ann", "41111111111", "12/2099", "Wrong credit card number."}};
        Form form = open("VISA");
        for (int i = 0; i < cases.length; i++) {
            fill(form, cases[i][0], cases[i][1], cases[i][2]);
            press(form, "Purchase");
            Form error = (Form) screen("Credit card information error");
            // The error form holds two items, and the second carries the reason.
            assertEquals(2, error.size());
            assertEquals(cases[i][3], ((StringItem) error.get(1)).getText());
            // The transaction keeps waiting through errors. Back returns to the same form with the
            // entries still in it.
            assertTrue(t.isWaiting());
            press(error, "Back");
            assertSame(form, screen("Credit card payment"));
            assertEquals(cases[i][1], field(form, "Card Number:").getString());
            assertEquals(cases[i][2], field(form, "Expiration (mm/yyyy):").getString());
        }
        press(form, "Cancel");
        assertEquals(Transaction.REJECTED, finish());
        assertEquals(0, server.getRequests().size());
    }

    @Test
    public void authorizationByBillingServer() throws Exception {
        Vector requests = server.getRequests();
        // The server refuses, so the payment FAILED, but the request still reached it and its
        // headers are checked.
        assertEquals(Transaction.FAILED, pay("VISA", "4111111111111111", "12/2099"));
        Headers h = (Headers) requests.elementAt(0);
        String[][] sent = {{"Pay-Request", "payment"}, {"Pay-CC-Type", "0"},
            {"Pay-CC-Number", "4111111111111111"}, {"Pay-CC-Holder", "Ann"},
            {"Pay-Expiry-Date", "12/2099"}, {"Pay-Feature-ID", "feature-1"},
            {"Pay-Provider", "Shop"}, {"Pay-CCV", "123"}, {"Pay-Payload", "order-7"}};
        for (int i = 0; i < sent.length; i++) {
            assertEquals(sent[i][1], h.getFirst(sent[i][0]));
        }
        server.setAccepting(true);
        assertEquals(Transaction.SUCCESSFUL, pay("VISA", "4111111111111111", "12/2099"));
        assertEquals(Transaction.SUCCESSFUL, pay("MASTERCARD", "5500000000000004", "1/2099"));
        // Requests 0 and 1 are VISA, so index 2 is the MASTERCARD payment, and its card type
        // header is 1 where VISA sent 0.
        assertEquals("1", ((Headers) requests.elementAt(2)).getFirst("Pay-CC-Type"));
        System.clearProperty("https.url");
        // With https.url cleared, the URL given after the brand is used and the payment succeeds.
        assertEquals(Transaction.SUCCESSFUL, pay("AMEX, " + server.url(), "378282246310005", "12/2099"));
        // With neither URL the payment FAILED without a request, because the total stays 4 after
        // the next step.
        assertEquals(Transaction.FAILED, pay("AMEX", "378282246310005", "12/2099"));
        // Binding and closing a socket yields a loopback port where nothing listens, so the
        // connection fails and no request is recorded.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("https.url", "https://127.0.0.1:" + closed.getLocalPort());
        assertEquals(Transaction.FAILED, pay("AMEX", "378282246310005", "12/2099"));
        assertEquals(4, requests.size());
    }

    /** Fills the card form with a valid holder and verification number, presses Purchase, ends. */
    private int pay(String brand, String number, String expiry) throws Exception {
        Form form = open(brand);
        fill(form, "Ann", number, expiry);
        field(form, "Verification:").setString("123");
        press(form, "Purchase");
        return finish();
    }

    /** Starts a transaction of 12.5 USD with a new adapter; returns the card form it shows. */
    private Form open(String brand) throws Exception {
        // Waits for the shop screen before starting, so the card form later appears in front of
        // it.
        screen("Shop");
        adapter = CreditCardAdapter.getInstance(brand);
        // These values return as the Pay-Feature-ID, Pay-Provider and Pay-Payload headers.
        t = adapter.process(new Transaction(12.5, "USD", "feature-1", "Shop", "order-7".getBytes()));
        return (Form) screen("Credit card payment");
    }

    /** The host's loop: process whenever not waiting, until the adapter finishes; the end state. */
    private int finish() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!t.isFinished()) {
            assertTrue("transaction stuck", System.currentTimeMillis() < end);
            if (t.isWaiting()) {
                Thread.sleep(10);
            } else {
                t = adapter.process(t);
            }
        }
        return t.getState();
    }

    private static Displayable screen(String title) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Displayable d;
        // Screens change asynchronously, so the current displayable is polled until its title
        // matches, for up to five seconds.
        while ((d = Display.getDisplay(midlet).getCurrent()) == null || !title.equals(d.getTitle())) {
            assertTrue("no screen " + title, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return d;
    }

    /** Presses the shown screen's command with that label, as the device's soft key does. */
    private static void press(Displayable d, String label) {
        // Looks up the command in the current UI's command list by label and fires it through
        // commandAction on the given screen. Fails if no command has that label.
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = da.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            CommandUI c = (CommandUI) commands.elementAt(i);
            if (c.getCommand().getLabel().equals(label)) {
                da.commandAction(c.getCommand(), d);
                return;
            }
        }
        fail("no command " + label);
    }

    /** Types the entries. */
    private static void fill(Form form, String holder, String number, String expiry) {
        field(form, "Card Holder:").setString(holder);
        field(form, "Card Number:").setString(number);
        field(form, "Expiration (mm/yyyy):").setString(expiry);
    }

    private static Item item(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            // Compares with label.equals so items that have no label never match and never throw.
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static TextField field(Form form, String label) {
        return (TextField) item(form, label);
    }

    private static String text(Form form, String label) {
        return ((StringItem) item(form, label)).getText();
    }
}
