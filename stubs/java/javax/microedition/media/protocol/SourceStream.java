/* Stand-in for the MMAPI SourceStream (javax.microedition.media.protocol). */
package javax.microedition.media.protocol;

import java.io.IOException;

/**
 * Lacks MMAPI's tell, getTransferSize, RANDOM_ACCESSIBLE.
 */
public interface SourceStream {
    int NOT_SEEKABLE = 0;
    int SEEKABLE_TO_START = 1;

    long getContentLength();

    int read(byte[] b, int off, int len) throws IOException;

    int getSeekType();

    long seek(long where) throws IOException;
}
