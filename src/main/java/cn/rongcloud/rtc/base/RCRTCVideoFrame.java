/*
 * Extends RTCVideoFrame with a transform matrix, which the setter stores by reference without
 * copying it or checking its length.
 */
package cn.rongcloud.rtc.base;

import cn.rongcloud.rtc.events.RTCVideoFrame;

public class RCRTCVideoFrame extends RTCVideoFrame {
    private float[] transformMatrix;

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }
}
