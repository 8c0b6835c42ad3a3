/*
 * Helper for reading fixed-length fields from a stream without accepting short reads.
 */
package cn.rongcloud.rtc.socks.proxy.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * Reads exactly length bytes, blocking until they arrive.
     */
    public static byte[] read(InputStream inputStream, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        // A length of 0 returns an empty array without reading; a negative length fails at the
        // array allocation above.
        while (offset < length) {
            int count = inputStream.read(bytes, offset, length - offset);
            // read returns -1 at end of stream; without this throw the loop would never finish.
            // Example: length 4 with 2 bytes then end gives "after 2 of 4".
            if (count < 0) {
                throw new EOFException("stream closed after " + offset + " of " + length + " bytes");
            }
            offset += count;
        }
        return bytes;
    }
}
