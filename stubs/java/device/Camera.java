/*
 * Stand-in for the device's camera: its feed is MPEG-1 video of the camera's size, a sequence
 * header and a second of blank pictures (picture headers with no slices), which the native player
 * stand-in parses.
 */
package device;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Camera {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 144;

    /** Frame rate code 3: 25 pictures a second. */
    private static final int RATE_CODE = 3;
    private static final int PICTURES = 25;

    /** A new feed: sequence header, pictures, sequence end code. */
    public static InputStream open() {
        byte[] feed = new byte[12 + PICTURES * 8 + 4];
        // square pixels, variable bit rate, marker, VBV buffer 20, default quantizer matrices
        byte[] seq = {0, 0, 1, (byte) 0xB3, (byte) (WIDTH >> 4), (byte) (WIDTH << 4 | HEIGHT >> 8),
                      (byte) HEIGHT, (byte) (0x10 | RATE_CODE), (byte) 0xFF, (byte) 0xFF, (byte) 0xE0, (byte) 0xA0};
        System.arraycopy(seq, 0, feed, 0, seq.length);
        for (int i = 0; i < PICTURES; i++) {
            // start code, temporal reference i, an I picture, VBV delay 0xFFFF (variable)
            int at = 12 + i * 8;
            feed[at + 2] = 1;
            feed[at + 4] = (byte) (i >> 2);
            feed[at + 5] = (byte) (i << 6 | 0x0F);
            feed[at + 6] = (byte) 0xFF;
            feed[at + 7] = (byte) 0xF8;
        }
        feed[feed.length - 2] = 1;
        feed[feed.length - 1] = (byte) 0xB7;
        return new ByteArrayInputStream(feed);
    }
}
