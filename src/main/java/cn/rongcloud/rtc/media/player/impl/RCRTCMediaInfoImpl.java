/*
 * A mutable holder for one stream's media properties: its stream type, the audio sample rate,
 * channels and bit rate, and the video frame rate, bit rate, width and height. Values are filled
 * in through the setters and read back through the getters that override RCRTCMediaInfo. clear()
 * zeroes the numbers so the same object can be refilled, and toString prints all of them.
 */
package cn.rongcloud.rtc.media.player.impl;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerStreamType;

public class RCRTCMediaInfoImpl extends RCRTCMediaInfo {
    /**
     * Fields start at zero, and the stream type at null. They change only through the setters or
     * clear().
     */
    private int mAudioSampleRate;
    private long mAudioChannels;
    private long mAudioBitRate;
    private int mVideoFrameRate;
    private long mVideoBitRate;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * clear() leaves this field unchanged, so a cleared object keeps its last stream type.
     */
    private RCRTCMediaPlayerStreamType mStreamType;

    @Override
    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    @Override
    public long getAudioChannels() {
        return mAudioChannels;
    }

    @Override
    public long getAudioBitRate() {
        return mAudioBitRate;
    }

    @Override
    public int getVideoFrameRate() {
        return mVideoFrameRate;
    }

    @Override
    public long getVideoBitRate() {
        return mVideoBitRate;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.mAudioSampleRate = audioSampleRate;
    }

    public void setAudioChannels(long audioChannels) {
        this.mAudioChannels = audioChannels;
    }

    public void setAudioBitRate(long audioBitRate) {
        this.mAudioBitRate = audioBitRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.mVideoFrameRate = videoFrameRate;
    }

    public void setVideoBitRate(long videoBitRate) {
        this.mVideoBitRate = videoBitRate;
    }

    public void setVideoWidth(int videoWidth) {
        this.mVideoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.mVideoHeight = videoHeight;
    }

    @Override
    public RCRTCMediaPlayerStreamType getStreamType() {
        return mStreamType;
    }

    public void setStreamType(RCRTCMediaPlayerStreamType streamType) {
        this.mStreamType = streamType;
    }

    /**
     * Zeroes the seven numeric fields in place through the setters. The stream type is not reset.
     */
    public void clear() {
        setAudioSampleRate(0);
        setAudioChannels(0);
        setAudioBitRate(0);
        setVideoFrameRate(0);
        setVideoBitRate(0);
        setVideoWidth(0);
        setVideoHeight(0);
    }

    @Override
    public String toString() {
        // Lists the stream type first, then the audio and video values in a fixed order. This
        // makes logged infos easy to compare side by side.
        return "RCRTCMediaInfoImpl{" +
                "StreamType=" + mStreamType +
                ", AudioSampleRate=" + mAudioSampleRate +
                ", AudioChannels=" + mAudioChannels +
                ", AudioBitRate=" + mAudioBitRate +
                ", VideoFrameRate=" + mVideoFrameRate +
                ", VideoBitRate=" + mVideoBitRate +
                ", VideoWidth=" + mVideoWidth +
                ", VideoHeight=" + mVideoHeight +
                '}';
    }
}
