/*
 * Mutable holder for a local video frame, plus its size, rotation and timestamp. It carries either
 * a texture id with its texture type or a byte array. Each full constructor fills one of these two
 * modes, and the setters let a listener change a frame after creation.
 */
package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;

public class RTCVideoFrame {
    private int width;
    private int height;
    private int textureId;
    private byte[] data = null;
    private int rotation;
    private long timestamp;
    private Type textureType;

    public RTCVideoFrame() {

    }

    /**
     * Texture mode: data stays null.
     */
    public RTCVideoFrame(int width, int height, int rotation, long timestamp, int textureId, Type textureType) {
        this.textureId = textureId;
        this.textureType = textureType;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    /**
     * Byte-array mode: textureId stays 0 and textureType stays null.
     */
    public RTCVideoFrame(int width, int height, int rotation, long timestamp, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setData(byte[] data) {
        this.data = data;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTextureType(Type textureType) {
        this.textureType = textureType;
    }

    /**
     * Alias that returns the same id as getTextureId, whatever the Type.
     */
    @Deprecated
    public int getOesTextureId() {
        return this.getTextureId();
    }

    public int getTextureId() {
        return this.textureId;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Derived from DevicesUtils.isTexture() rather than from this frame's fields, so a frame built
     * with a byte array still reports TEXTURE when that call returns true.
     */
    public CaptureType getCaptureType() {
        return DevicesUtils.isTexture() ? CaptureType.TEXTURE : CaptureType.NV21;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getRotation() {
        return this.rotation;
    }

    public Type getTextureType() {
        return this.textureType;
    }

    public enum CaptureType {
        TEXTURE,
        NV21;

        CaptureType() {
        }
    }

    public enum Type {
        OES,
        RGB;

        Type() {
        }
    }
}
