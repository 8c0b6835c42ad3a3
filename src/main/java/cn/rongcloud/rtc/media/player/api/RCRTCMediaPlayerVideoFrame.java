/*
 * Holds one video frame's texture id, width, height, rotation, timestamp and transform matrix, all
 * set once by the constructor and read through getters.
 */
package cn.rongcloud.rtc.media.player.api;

public class RCRTCMediaPlayerVideoFrame {
    /**
     * The -1 initializer is always replaced by the constructor's argument, so it never shows
     * through getTextureId.
     */
    private int textureId = -1;
    private final int width;
    private final int height;
    private final int rotation;
    private final long timestamp;
    private final float[] transformMatrix;

    public RCRTCMediaPlayerVideoFrame(int textureId, int width, int height, int rotation, long timestamp, float[] transformMatrix) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.transformMatrix = transformMatrix;
    }

    public int getTextureId() {
        return textureId;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float[] getTransformMatrix() {
        // Returns the caller's array itself, so edits made through it change this frame.
        return transformMatrix;
    }

    @Override
    public String toString() {
        // Leaves out the transform matrix, so the text shows only the five scalar fields.
        return "RCRTCMediaPlayerVideoFrame{"
                + "textureId="
                + textureId
                + ", width="
                + width
                + ", height="
                + height
                + ", rotation="
                + rotation
                + ", timestamp="
                + timestamp
                + '}';
    }
}
