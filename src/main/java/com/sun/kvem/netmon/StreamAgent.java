package com.sun.kvem.netmon;

/**
 * Agent that reports a network stream to the network monitor.
 */
public interface StreamAgent {
    /**
     * Opens a monitored stream.
     * @param url url of the connection
     * @param direction stream direction
     * @param groupid group id
     * @return handle id needed to subsequently refer to the stream
     */
    int newStream(String url, int direction, long groupid);

    /**
     * Writes one byte to the stream.
     * @param handle id of the stream
     * @param b byte to write
     */
    void write(int handle, int b);

    /**
     * Writes length bytes of buff from offset to the stream.
     * @param handle id of the stream
     * @param buff bytes to write
     * @param offset start offset in buff
     * @param length number of bytes to write
     */
    void writeBuff(int handle, byte[] buff, int offset, int length);

    /**
     * Closes the stream.
     * @param handle id of the stream
     */
    void close(int handle);
}
