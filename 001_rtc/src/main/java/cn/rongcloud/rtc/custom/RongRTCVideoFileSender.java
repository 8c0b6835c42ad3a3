package cn.rongcloud.rtc.custom;

import android.content.Context;

/**
 * Publishes a video file with its audio as a custom stream of the local user.
 */
public class RongRTCVideoFileSender extends RongRTCMediaFileSender {
    private static final int MEDIA_TYPE_AUDIO_VIDEO = 2;

    public RongRTCVideoFileSender(String filePath, boolean enableVoice) {
        super(filePath);
    }

    public void init(Context context, boolean repeat) {
        setRepeat(repeat);
        init(context, MEDIA_TYPE_AUDIO_VIDEO);
    }
}
