/*
 * Contract for a custom stream source: open a URL, read, seek by offset and whence, close.
 */
package cn.rongcloud.rtc.media.player.misc;

import java.io.IOException;

public interface IAndroidIO {

    int open(String url) throws IOException;

    int read(byte[] buffer, int size) throws IOException;

    long seek(long offset, int whence) throws IOException;

    int close() throws IOException;

}
