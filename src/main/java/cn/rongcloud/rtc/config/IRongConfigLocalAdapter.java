package cn.rongcloud.rtc.config;

import cn.rongcloud.rtc.RongRTCConfig;

import java.util.Map;

/**
 * Local-side options on top of IRongConfigAdapter. setVideoFps here takes a RongRTCVideoFps enum,
 * while the inherited setVideoFPS takes an int. The names differ only in letter case, so pick the
 * intended one with care. Two separate resets exist, one for parameters and one for audio.
 */
public interface IRongConfigLocalAdapter extends IRongConfigAdapter {

    /**
     * 只使用音频
     *
     * @param audioOnly
     */
    void setAudioOnly(boolean audioOnly);

    /**
     * 设置视频编码方式
     * @param codecs
     */
    void setVideoCodecs(RongRTCConfig.RongRTCVideoCodecs codecs);

    /**
     * 启用小流
     *
     * @param enable
     */
    void setEnableTinyStream(boolean enable);

    /**
     * 摄像头角度
     *
     * @param degree
     */
    void setCameraDisplayOrientation(int degree);

    /**
     * 本地封装角度
     *
     * @param degree
     */
    void setFrameOrientation(int degree);

    /**
     * 设置视频分辨率
     *
     * @param resolution
     */
    void setVideoResolution(RongRTCConfig.RongRTCVideoResolution resolution);

    /**
     * 设置视频帧率
     * @param fps
     */
    void setVideoFps(RongRTCConfig.RongRTCVideoFps fps);

    /**
     * 自动重连
     *
     * @param enable
     */
    void enableAutoReconnect(boolean enable);

    /**
     * 设置摄像头参数
     *
     * @param params
     */
    void setCustomizedCameraParameter(Map<String, String> params);

    /**
     * 设置音频场景
     *
     * @param audioScenario
     */
    void setAudioEFCTMode(RongRTCConfig.AudioScenario audioScenario);

    /**
     * 启用https自签名证书
     *
     * @param enable
     */
    void enableHttpsSelfCertificate(boolean enable);

    /**
     * 重置设置参数
     * 该重置仅仅重置 参数设置
     */
    void resetDefaultValue();

    /**
     * 重置音频设置，恢复默认状态
     */
    void resetDefaultAudioValue();

    /**
     * 开启麦克风采集数据
     *
     * @param enable
     */
    void enableMicrophone(boolean enable);
}
