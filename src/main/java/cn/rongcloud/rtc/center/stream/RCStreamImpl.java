/*
 * Base stream that stores identity (id, tag, media type, URI, features, owning user) and resource
 * state, plus an optional media track. The mute state lives in enable and is copied onto the track
 * each time one is attached, so a mute set before setTrack still applies once the track arrives.
 * While a track is attached, isMute reads the track itself. release must run on the engine thread
 * and drops the track reference.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.webrtc.IStreamResource;

public class RCStreamImpl implements RCRTCStream, IStreamResource {

    protected String streamId;
    private RCRTCMediaType type;
    private String uri;
    private String tag;
    private String features;
    protected MediaStreamTrack track;
    private String userId;


    private RCRTCResourceState resourceState = RCRTCResourceState.NORMAL;

    /**
     * Starts true (unmuted); isMute only uses it while no track is attached.
     */
    private boolean enable = true;

    public RCStreamImpl(String tag, RCRTCMediaType type, String streamId) {
        this.tag = tag;
        this.type = type;
        this.streamId = streamId;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return type;
    }

    public void setType(RCRTCMediaType type) {
        this.type = type;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return resourceState;
    }

    @Override
    public synchronized void mute(boolean mute) {
        ReportUtil.appOperate(ReportUtil.TAG.SET_STREAM_MUTE, "streamId|mute", streamId, mute);
        // Stored even without a track, so a later setTrack applies it; synchronized so the flag
        // and the track state are updated together.
        enable = !mute;
        if (track != null) {
            track.setEnabled(enable);
        }
    }

    @Override
    public boolean isMute() {
        // With a track attached, the answer comes from the track, so changes made directly on the
        // track show up here.
        if (track != null) {
            return !track.enabled();
        }
        return !enable;
    }

    @Override
    public void setTrack(MediaStreamTrack track) {
        // The logged track id is the previous track's id, or "" if there was none, because it is
        // read before the new track is assigned.
        ReportUtil.libStatus(ReportUtil.TAG.SETTRACK,
                "streamId|trackId",
                streamId,
                getTrackId());
        // A null argument is ignored and the current track is kept; release is what drops the
        // reference.
        if (track == null) {
            return;
        }
        this.track = track;
        // A newly attached track takes the current mute state at once.
        this.track.setEnabled(enable);
    }

    protected String getTrackId() {
        // Reads the field once into a local, so a concurrent release setting it to null cannot
        // break the call between the check and id().
        MediaStreamTrack track = this.track;
        if (track == null) {
            return "";
        }
        try {
            // Any exception from id() is caught, and "" is returned instead.
            return track.id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public MediaStreamTrack getTrack() {
        return track;
    }

    public String getUserId() {
        return userId;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    public void setResourceState(RCRTCResourceState resourceState) {
        this.resourceState = resourceState;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void release() {
        // The engine-thread check runs before the reference is dropped.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        track = null;
    }

    public static String makeStreamId(String userId, String tag) {
        // Joins the two values with an underscore, for example user "u1" and tag "video" give
        // "u1_video"; String.format writes a null argument as "null".
        return String.format("%s_%s", userId, tag);
    }

    @Override
    public String toString() {
        return "RCStreamImpl{" +
                "streamId='" + streamId + '\'' +
                ", type=" + type +
                ", uri='" + uri + '\'' +
                ", tag='" + tag + '\'' +
                ", userId='" + userId + '\'' +
                ", resourceState=" + resourceState +
                ", enable=" + enable +
                '}';
    }
}
