package cn.rongcloud.rtc.config;

import cn.rongcloud.rtc.RongRTCConfig;

/**
 * Shared encoder, audio-processing and capture setters. The interface itself checks no ranges or
 * units: rates, sample rate, frame rates, key frame interval, color spaces, audio source, dbov and
 * compression are plain ints whose accepted values depend on the implementation. setVideoWidth,
 * setVideoHeight and setVideoFPS take raw numbers. IRongConfigLocalAdapter adds enum-based
 * setVideoResolution and setVideoFps, which describe the same video properties.
 */
public interface IRongConfigAdapter {
    /**
     * 设置最低码率
     *
     * @param rate 最低码率
     */
    void setMinRate(int rate);

    /**
     * 设置最大码率
     *
     * @param rate 最大码率
     */
    void setMaxRate(int rate);

    /**
     * 开启立体声
     *
     * @param enable
     */
    void enableStereo(boolean enable);

    /**
     * 设置音频采样率
     *
     * @param sampleRate
     */
    void setAudioSampleRate(int sampleRate);

    /**
     * 音频码率
     *
     * @param bitrate
     */
    void setAudioBitrate(int bitrate);

    /**
     * 设置噪音抑制模式
     *
     * @param mode
     */
    void setNoiseSuppression(RongRTCConfig.NSMode mode);

    /**
     * 设置噪音抑制等级
     *
     * @param level
     */
    void setNoiseSuppressionLevel(RongRTCConfig.NSLevel level);

    /**
     * 设置回音消除
     *
     * @param mode
     */
    void setEchoCancel(RongRTCConfig.AECMode mode);

    /**
     * 回音滤波器
     *
     * @param enable
     */
    void setEchoFilter(boolean enable);

    /**
     * 开启自动增益控制
     *
     * @param enable
     */
    void enableAGCControl(boolean enable);

    /**
     * 开启预放大
     *
     * @param enable
     */
    void enablePreAmplifier(boolean enable);

    /**
     * 设置预放大等级
     *
     * @param level
     */
    void setPreAmplifierLevel(float level);

    /**
     * 设置硬编高质量
     *
     * @param enable
     */
    void enableHardWareEncodeHighProfile(boolean enable);

    /**
     * 是否开启硬编
     *
     * @param enable
     */
    void enableHardWareEncode(boolean enable);

    /**
     * 设置硬编帧率
     *
     * @param frameRate
     */
    void setHardWareEncoderFrameRate(int frameRate);

    /**
     * 设置硬编关键帧间隔
     *
     * @param interval
     */
    void setHardWareEncoderKeyFrameInterval(int interval);

    /**
     * 开启硬解码
     *
     * @param enable
     */
    void enableHardWareDecode(boolean enable);

    /**
     * 开启高通滤波
     *
     * @param enable
     */
    void enableHighPass(boolean enable);

    /**
     * 设置硬编彩色空间
     *
     * @param space
     */
    void setHardWareEncodeColor(int space);

    /**
     * 设置硬解彩色空间
     *
     * @param space
     */
    void setHardWareDecodeColor(int space);

    /**
     * 使用系统音频捕捉
     *
     * @param enable
     */
    void enableUseAudioRecoder(boolean enable);

    /**
     * 设置采音来源
     *
     * @param audioSource
     */
    void setAudioSource(int audioSource);

    /**
     * 设置码率模式
     *
     * @param mode
     */
    void setEncodeBitRateMode(RongRTCConfig.VideoBitrateMode mode);

    /**
     * 设置自动增益的目标dbov值
     *
     * @param dbov
     */
    void setAGCTargetdbov(int dbov);

    /**
     * 设置增益大小
     *
     * @param compression
     */
    void setAGCCompression(int compression);

    /**
     * 设置宽
     *
     * @param width
     */
    void setVideoWidth(int width);

    /**
     * 设置高
     *
     * @param height
     */
    void setVideoHeight(int height);

    /**
     * 设置fps
     *
     * @param fps
     */
    void setVideoFPS(int fps);

    /**
     * 是否使用TextureView
     *
     * @param enable
     */
    void enableVideoTextureEnable(boolean enable);
}
