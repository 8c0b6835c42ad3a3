/*
 * Observes the setting of a remote description and forwards the result to the listener. The
 * description passed to the constructor is kept so that a failure report can include it. The
 * create callbacks do nothing, so results only arrive from the set calls.
 */
package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RongRTCRemoteSdpObserver implements SdpObserver {

    private PeerConnection rongRTCConnection;
    private RongCenterConfig config;
    private SessionDescription sessionDescription;
    private SdpSetRemoteListener listener;

    public RongRTCRemoteSdpObserver(SessionDescription sessionDescription, RongCenterConfig config, PeerConnection rongRTCConnection, SdpSetRemoteListener listener) {
        this.listener = listener;
        this.config = config;
        this.rongRTCConnection = rongRTCConnection;
        this.sessionDescription = sessionDescription;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {

    }

    @Override
    public void onSetSuccess() {
        ReportUtil.libRes(ReportUtil.TAG.SETREMOTESDP, "code", Integer.valueOf(0));
        if (this.listener != null) {
            this.listener.onRemoteSdpSetSuccess();
        }
    }

    @Override
    public void onCreateFailure(String error) {

    }

    @Override
    public void onSetFailure(String error) {
        // The failure report serializes the stored SDP to JSON, so the description passed to the
        // constructor must not be null if a set can fail.
        ReportUtil.libRes(ReportUtil.TAG.SETREMOTESDP, "errorMsg|sdp", error, sessionDescription.toJsonString());
        if (this.listener != null) {
            this.listener.onRemoteSetError(error);
        }
    }

    public interface SdpSetRemoteListener {
        void onRemoteSdpSetSuccess();

        void onRemoteSetError(String error);
    }
}
