/* Stand-in for the MMAPI platform's Manager, replacing MicroEmulator's, which knows only its own
 * audio players: it gives the MPEG-1 player for a "video/mpeg" stream and the camera player for
 * "capture://video", each on a data source over its stream. */
package javax.microedition.media;

import com.sun.amms.AmmsCameraPlayer;
import com.sun.mmedia.BasicPlayer;
import com.sun.mmedia.JavaMPEG1Player2;

import device.Camera;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // Any other type, null included, throws MediaException here; MMAPI's Manager guesses the
        // type when it is null.
        if (!"video/mpeg".equals(type)) {
            throw new MediaException("Unsupported content type " + type);
        }
        return player(new JavaMPEG1Player2(), stream);
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator gives MediaException here; MMAPI's Manager throws
        // IllegalArgumentException for it.
        if (!"capture://video".equals(locator)) {
            throw new MediaException("Unsupported locator " + locator);
        }
        return player(new AmmsCameraPlayer(), Camera.open());
    }

    private static Player player(BasicPlayer p, InputStream stream) {
        p.setSource(new StreamSource(stream));
        return p;
    }

    /** MPEG-1 video from a stream of unknown length, seekable to its start if the stream has marks. */
    static class StreamSource extends DataSource implements SourceStream {
        private final InputStream in;

        StreamSource(InputStream in) {
            this.in = in;
            in.mark(Integer.MAX_VALUE);
        }

        public String getContentType() {
            return "video/mpeg";
        }

        public void disconnect() {
            try {
                in.close();
            } catch (IOException e) {
                // closed already
            }
        }

        public void start() {
        }

        public SourceStream[] getStreams() {
            return new SourceStream[] {this};
        }

        public long getContentLength() {
            return -1;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        public int getSeekType() {
            return in.markSupported() ? SEEKABLE_TO_START : NOT_SEEKABLE;
        }

        /** Goes back to the start, then forward; the position reached. */
        public long seek(long where) throws IOException {
            in.reset();
            return in.skip(where);
        }
    }
}
