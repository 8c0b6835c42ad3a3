package cn.rongcloud.rtc.custom;

import android.content.Context;

/**
 * Publishes a video file as a custom stream of the local user, with its audio if voice is on.
 */
public class RongRTCVideoFileSender extends RongRTCMediaFileSender {
    private static final int MEDIA_TYPE_AUDIO_VIDEO = 2;

    public RongRTCVideoFileSender(String filePath, boolean enableVoice) {
        super(filePath);
        this.enableVoice = enableVoice;
    }

    public void init(Context context, boolean repeat) {
        setRepeat(repeat);
        init(context, MEDIA_TYPE_AUDIO_VIDEO);
    }
}
