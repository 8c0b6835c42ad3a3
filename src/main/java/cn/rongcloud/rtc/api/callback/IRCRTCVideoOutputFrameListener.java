package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public interface IRCRTCVideoOutputFrameListener {

    /**
     * 本地视频帧回调，返回的帧替换原帧继续编码发送
     *
     * @param videoFrame 视频帧
     * @return 处理后的视频帧
     */
    RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame videoFrame);
}
