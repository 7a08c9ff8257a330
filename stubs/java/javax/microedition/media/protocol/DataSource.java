/* Stand-in for the MMAPI DataSource (javax.microedition.media.protocol): the media a player reads. */
package javax.microedition.media.protocol;

import java.io.IOException;

/**
 * Unlike MMAPI's DataSource, no locator, connect, stop or controls.
 */
public abstract class DataSource {
    public abstract String getContentType();

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract SourceStream[] getStreams();
}
