/*
 * Abstract contract for a decoder that is initialised from a region of a file descriptor (offset
 * and length), then started and stopped.
 */
package cn.rongcloud.rtc.custom;

import java.io.FileDescriptor;

public abstract class MediaDecoder {
    public abstract boolean init(FileDescriptor fd, long offset, long len);

    public abstract void start();

    public abstract void stop();
}
