/*
 * Feeds audio playback timing into the freeze statistics of AbsFreezeRate. Each frame passed to
 * onFrame records the current wall-clock time through updateFrame. The freeze threshold and media
 * type tell the base class how to judge and label gaps between frames.
 */
package cn.rongcloud.rtc.freeze.impl;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.core.AudioFrame;
import cn.rongcloud.rtc.freeze.AbsFreezeRate;
import cn.rongcloud.rtc.freeze.FreezeConstant;

/**
 * 音频卡顿统计
 */
public class AudioFreezeRate extends AbsFreezeRate {

    /**
     * A gap of at least this many milliseconds between two played frames counts as a freeze.
     */
    private static final long AUDIO_FREEZE_TIME = 200L;

    public AudioFreezeRate(RCRTCMediaType mediaType, String streamId) {
        this.mediaType = mediaType;
        this.streamId = streamId;
        this.type = RCRTCStream.RCRTCType.DEFAULT;
        setStreamType(RCRTCStreamType.NORMAL);
    }

    public void onFrame(AudioFrame frame) {
        updateFrame(System.currentTimeMillis());
    }

    @Override
    public int mediaType() {
        return FreezeConstant.MEDIA_TYPE_AUDIO;
    }

    @Override
    public long freezeTime() {
        return AUDIO_FREEZE_TIME;
    }

    @Override
    public void reportServerCut() {
        // A cut reported by the server is recorded as a freeze at the current time, without
        // needing a gap between frames.
        onReportFreeze(System.currentTimeMillis());
    }
}
