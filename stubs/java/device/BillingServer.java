/*
 * Stand-in for the billing service that authorizes credit-card payments: an HTTPS server on
 * loopback (key for 127.0.0.1 in stubs/billing.p12) that keeps the headers of each request and
 * answers Pay-Response from the Pay-* headers. It answers FAILED unless its owner sets it to accept.
 */
package device;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BillingServer implements HttpHandler {
    public static final String KEY_STORE = "stubs/billing.p12";
    public static final String PASSWORD = "billing";

    private final HttpsServer server;
    private final Vector requests = new Vector();
    private volatile boolean accepting;

    /** Starts the server on a free loopback port. */
    public BillingServer() throws Exception {
        KeyStore keys = KeyStore.getInstance(new File(KEY_STORE), PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
    }

    /** The value for system property https.url. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Whether payment requests are paid from now on. */
    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    /** The request headers received so far, one Headers per request. */
    public Vector getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange x) throws IOException {
        Headers h = x.getRequestHeaders();
        requests.addElement(h);
        boolean paid = accepting && "payment".equals(h.getFirst("Pay-Request"))
                && h.getFirst("Pay-CC-Number") != null;
        x.getResponseHeaders().set("Pay-Response", paid ? "SUCCESSFUL" : "FAILED");
        x.sendResponseHeaders(200, -1);
        x.close();
    }
}
