package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoInputFrameListener;
import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * 输入视频流
 */
public interface RCRTCVideoInputStream extends RCRTCInputStream {

    /**
     * 设置视频画面容器
     *
     * @param textureVideoView 视频画面容器{@link RCRTCVideoView}
     */
    void setVideoView(RCRTCVideoView textureVideoView);

    /**
     * 获取当前这个inputStream要显示内容的view容器
     *
     * @return View容器。
     */
    RCRTCVideoView getVideoView();

    /**
     * 设置视频画面容器
     *
     * @param textureView 视频画面容器{@link RCRTCTextureView}
     */
    void setTextureView(RCRTCTextureView textureView);

    /**
     * 获取视频画面TextureView容器
     *
     * @return TextureView
     */
    RCRTCTextureView getTextureView();

    /**
     * 设置当前Stream的流类型
     *
     * @param type 流类型
     */
    void setStreamType(RCRTCStreamType type);

    /**
     * 获取当前Stream的流类型
     *
     * @return 流类型
     */
    RCRTCStreamType getStreamType();

    /**
     * 用来接收远端视频流的帧数据
     *
     * @param listener 回调远端的每一帧数据的listener
     */
    void setVideoFrameListener(IRCRTCVideoInputFrameListener listener);
}
