/* Stand-in for the MMAPI TimeBase (javax.microedition.media), which MicroEmulator does not serve. */
package javax.microedition.media;

public interface TimeBase {
    /** The current time of this time base, in microseconds. */
    long getTime();
}
