package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioFrame;

public interface IRCRTCAudioDataListener {

    /**
     * 音频数据回调，返回的数据替换原数据继续处理
     *
     * @param audioFrame 音频帧
     * @return 处理后的音频数据
     */
    byte[] onAudioFrame(RCRTCAudioFrame audioFrame);
}
