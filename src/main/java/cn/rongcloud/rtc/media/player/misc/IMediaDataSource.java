package cn.rongcloud.rtc.media.player.misc;

import java.io.IOException;

/**
 * Random access: readAt reads from an absolute position, not from a moving cursor.
 */
public interface IMediaDataSource {

    /**
     * read data to buffer
     * @throws IOException if any IO Error
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * get size from the data source
     * @throws IOException if any IO Error
     */
    long getSize() throws IOException;

    void close() throws IOException;
}
