package com.sun.kvem.netmon;

/**
 * stream agent for HTTPS
 */
public class HttpsAgent implements StreamAgent {
    /**
     * Created when the class loads; instance() always returns this same object.
     */
    private static HttpsAgent inst = new HttpsAgent();

    /**
     * returns the shared instance of this class
     * @return HttpsAgent singleton
     */
    public static HttpsAgent instance() {
        // Every caller gets the same object, so stream state is kept per handle, not per agent
        // object.
        return inst;
    }

    /**
     * create a new HTTPS stream
     * (this calls a native method to actually do all the work)
     * @param url url to open
     * @param direction stream direction
     * @param groupid group id
     * @return handle id needed to subsequently refer to the stream
     */
    public native int newStream(String url, int direction, long groupid);

    /**
     * write to the stream
     * @param handle id of the stream
     * @param b byte to write
     */
    public native void write(int handle, int b);

    /**
     * write to the stream
     * (this calls a native method to actually do all the work)
     * @param handle id of the stream
     * @param buff bytes to write
     * @param offset start offset in buff
     * @param length number of bytes to write
     */
    public native void writeBuff(int handle, byte[] buff, int offset, int length);

    /**
     * close the stream
     * @param handle id of the stream
     */
    public native void close(int handle);
}
