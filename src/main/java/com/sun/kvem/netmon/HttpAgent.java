package com.sun.kvem.netmon;

/**
 * stream agent for HTTP
 */
public class HttpAgent implements StreamAgent {
    /**
     * Created when the class loads; instance() always returns this same object.
     */
    private static HttpAgent inst = new HttpAgent();

    /**
     * returns the shared instance of this class
     * @return HttpAgent singleton
     */
    public static HttpAgent instance() {
        return inst;
    }

    /**
     * create a new HTTP stream
     * (this calls a native method to actually do all the work)
     * @param url url to open
     * @param direction stream direction
     * @param groupid group id
     * @return handle id needed to subsequently refer to the stream
     */
    public native int newStream0(String url, int direction, long groupid);
    /**
     * Forwards unchanged to the native newStream0. The returned handle is the value write,
     * writeBuff and close expect.
     */
    public int newStream(String url, int direction, long groupid) { return newStream0(url, direction, groupid); }

    /**
     * write to the stream
     * (this calls a native method to actually do all the work)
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
     * (this calls a native method to actually do all the work)
     * @param handle id of the stream
     */
    public native void close(int handle);
}
