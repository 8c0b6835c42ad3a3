/*
 * A video output stream marked as TINY. After each config change it asks the attached video
 * track's source to scale frames to the configured width, height and fps.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.VideoTrack;

/**
 * 相机的小流：使用相机的帧，按自己的分辨率缩放后编码发送
 */
public class RCTinyVideoOutStream extends RCVideoOutStreamImpl {

    public RCTinyVideoOutStream(String tag, String userId) {
        super(tag, userId);
        mStreamType = RCRTCStreamType.TINY;
    }

    public void setResolution(RCRTCParamsType.RCRTCVideoResolution resolution) {
        if (resolution == null) {
            return;
        }
        // Keeps the current fps, but takes min and max bitrate from the new resolution's own
        // values, replacing any rates set before; a null resolution is ignored.
        videoStreamConfig = RCRTCVideoStreamConfig.Builder.create()
                .setVideoResolution(resolution)
                .setVideoFps(videoStreamConfig.getVideoFps())
                .setMinRate(resolution.getMinBitRate())
                .setMaxRate(resolution.getMaxBitRate())
                .build();
        adaptOutputFormat();
    }

    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        super.setVideoConfig(config);
        adaptOutputFormat();
    }

    /**
     * 让轨道的视频源把相机帧缩放到小流的分辨率和帧率
     */
    private void adaptOutputFormat() {
        MediaStreamTrack track = this.track;
        // Without a VideoTrack this method does nothing; the source is only adapted by calls made
        // while a track is attached.
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).getVideoSource().adaptOutputFormat(getHeight(), getWidth(), getVideoFps().getFps());
        }
    }
}
