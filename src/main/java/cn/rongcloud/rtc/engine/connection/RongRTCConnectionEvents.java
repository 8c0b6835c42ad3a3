package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.stream.MediaType;

/**
 * Every callback carries the clientKey of the connection that raised it, so one listener can serve
 * several connections.
 */
public interface RongRTCConnectionEvents {
    // Callback fired once a local Ice candidate is available.
    void onIceCandidate(String clientKey, final IceCandidate candidate);

    // Callback fired once local Ice candidates are removed.
    void onIceCandidatesRemoved(String clientKey, IceCandidate[] candidates);

    // Callback fired once the Ice connection is established.
    void onIceConnected(String clientKey);

    // Callback fired once the Ice connection is disconnected.
    void onIceDisconnected(String clientKey);

    // Callback fired once the RongRTCConnection is closed.
    void onRongRTCConnectionClosed(String clientKey);

    // Callback fired once the RongRTCConnection statistics is ready.
    void onRongRTCConnectionStatsReady(String clientKey, final StatsReport[] reports);

    // Callback fired once the RongRTCConnection errors happens.
    void onRongRTCConnectionError(String clientKey, final String description);

    /**
     * Track callbacks pass the track id and MediaType along with the track itself.
     */
    void onVideoTackAdded(String clientKey, String trackId, MediaType mediaType, VideoTrack t);

    void onAudioTackAdded(String clientKey, String trackId, MediaType mediaType, AudioTrack t);
}
