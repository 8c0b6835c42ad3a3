/*
 * App-supplied video source driven by four lifecycle hooks. The consumer passed to onInit is where
 * frames go: as VideoFrame objects, as textures with a transform matrix and timestamp, or as raw
 * YUV bytes. It also exposes a texture helper for texture-based producers.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.core.VideoFrame;

/**
 * 自定义视频源，通过 IRCVideoConsumer 写入视频数据
 */
public interface IRCRTCVideoSource {

    void onInit(IRCVideoConsumer consumer);

    void onStart();

    void onStop();

    void onDispose();

    interface IRCVideoConsumer {

        void writeFrame(VideoFrame frame);

        void writeTexture(int width, int height, int videoTexture, float[] transformMatrix, int rotation, long timestampNs);

        void writeYuvData(byte[] data, int width, int height, int rotation);

        RCRTCSurfaceTextureHelper getTextureHelper();
    }
}
