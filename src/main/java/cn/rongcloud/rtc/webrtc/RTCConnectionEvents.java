/*
 * Observes one peer connection and acts only when a remote track arrives; the other callbacks
 * either log or do nothing. For each new track it registers a status report under an id cut from
 * the stream id, then passes the track and the stream id to the engine.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.core.DataChannel;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.RtpTransceiver;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * Peer connection events: each remote track goes to the engine (EVENT_CONNECTION_ADD_TRACK) with
 * the id of the stream it belongs to, and to the status report.
 */
public class RTCConnectionEvents implements PeerConnection.Observer {
    private static final String TAG = "RTCConnectionEvents";
    /**
     * While this is null, tracks still reach the engine but no report is added.
     */
    private RTCStatusReportManager mStatusReportManager;

    public void setStatusReportManager(RTCStatusReportManager statusReportManager) {
        this.mStatusReportManager = statusReportManager;
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        MediaStreamTrack track = receiver.track();
        // Only the first stream counts; a track that comes with no streams gets an empty id.
        String streamId = mediaStreams != null && mediaStreams.length > 0 ? mediaStreams[0].getId() : "";
        FinLog.d(TAG, "onAddTrack : " + streamId + " , " + track.id());
        if (mStatusReportManager != null) {
            // The part from the last underscore on is cut: "u1_cam_tiny" reports under "u1_cam"
            // and "u1_cam" under "u1". An id with no underscore, or with one only at index 0, is
            // used whole.
            int index = streamId.lastIndexOf('_');
            mStatusReportManager.addReport(track.id(), index > 0 ? streamId.substring(0, index) : streamId);
        }
        // Sent whether or not a report manager is set.
        RTCEngineImpl.getInstance().sendMessage(2060, track, streamId);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        FinLog.d(TAG, "onIceConnectionChange : " + newState);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
    }
}
