package cn.rongcloud.rtc.stat;

import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * 单路音视频轨道的统计信息
 * <p>
 * -1 marks a value not collected yet. The strings start as "-1" too, because the Polaris report
 * copies them into protobuf fields that refuse null.
 */
public class RongRtcStatForm {

    /**
     * mediaId + "_" + media type description, the id the R2 reports and removals use.
     */
    public String trackId;
    /**
     * The id of the track in the peer connection stats. The same as trackId unless set otherwise.
     */
    public String realTrackId;
    /**
     * The user (remote) or the stream (local) the track belongs to.
     */
    public String mediaId;
    public RCRTCMediaType RCRTCMediaType_2;

    public String codecName = "-1";
    public String codecType = "-1";
    public String audioLevel = "-1";
    public String googNacksReceived = "-1";
    public String googPlisReceived = "-1";
    public int audioSample = -1;
    public int frameRate = -1;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int googJitterReceived = -1;
    public int googFirsReceived = -1;
    public int mediaState = -1;
    public float bitRabte = -1;
    public float packetLostRate = -1;
    public long blockInterValTime = -1;
    public long rtt = -1;

    public RongRtcStatForm(String remoteId, String streamId, RCRTCMediaType mediaType) {
        this.mediaId = remoteId;
        this.RCRTCMediaType_2 = mediaType;
        this.trackId = streamId + "_" + mediaType.getDescription();
        this.realTrackId = trackId;
    }

    public RongRtcStatForm(String streamId, RCRTCMediaType mediaType) {
        this(streamId, streamId, mediaType);
    }

    public RongRtcStatForm copy() {
        RongRtcStatForm form = new RongRtcStatForm(mediaId, "", RCRTCMediaType_2);
        form.trackId = trackId;
        form.realTrackId = realTrackId;
        form.codecName = codecName;
        form.codecType = codecType;
        form.audioLevel = audioLevel;
        form.googNacksReceived = googNacksReceived;
        form.googPlisReceived = googPlisReceived;
        form.audioSample = audioSample;
        form.frameRate = frameRate;
        form.frameWidth = frameWidth;
        form.frameHeight = frameHeight;
        form.googJitterReceived = googJitterReceived;
        form.googFirsReceived = googFirsReceived;
        form.mediaState = mediaState;
        form.bitRabte = bitRabte;
        form.packetLostRate = packetLostRate;
        form.blockInterValTime = blockInterValTime;
        form.rtt = rtt;
        return form;
    }

    /**
     * One tab-separated line of the TCP R3/R4 text, in the field order of the Polaris stream info.
     * Resolution is width*height for video and -1 otherwise.
     */
    public String createFormStr() {
        String resolution = RCRTCMediaType_2 == RCRTCMediaType.VIDEO ? frameWidth + "*" + frameHeight : "-1";
        return trackId + "\t" + codecName + "\t" + audioLevel + "\t" + audioSample + "\t" + bitRabte + "\t"
                + packetLostRate + "\t" + frameRate + "\t" + resolution + "\t" + blockInterValTime + "\t"
                + googJitterReceived + "\t" + googNacksReceived + "\t" + googPlisReceived + "\t" + rtt + "\t"
                + googFirsReceived + "\t" + codecType + "\t" + mediaState;
    }
}
