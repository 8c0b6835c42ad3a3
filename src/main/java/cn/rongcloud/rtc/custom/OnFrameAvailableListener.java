package cn.rongcloud.rtc.custom;

/**
 * Decoded video frames in NV21, with the frame's presentation time in ms.
 */
public interface OnFrameAvailableListener {
    void onFrame(byte[] data, int width, int height, int orientation, long timestamp);

    void onEnd();
}
