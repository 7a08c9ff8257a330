/* Stand-in for the JSR 211 API's request to a content handler: the URL it names. */
package javax.microedition.content;

public class Invocation {
    private final String url;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
