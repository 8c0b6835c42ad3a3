/*
 * Drives the local side of SDP negotiation. When a description is created, it rewrites the SDP to
 * prefer the configured video codecs, keeps that copy and sets it as the local description on the
 * same peer connection, passing itself again as the observer. The result of the set call then goes
 * to the listener, and on success the listener gets the stored copy. Each step is reported through
 * ReportUtil.
 */
package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RongRTCLocalSdpObserver implements SdpObserver {

  private PeerConnection rongRTCConnection;
  private RongCenterConfig config;
  private SessionDescription sessionDescription;
  private SdpLocalSetListener listener;

  public RongRTCLocalSdpObserver(RongCenterConfig config, PeerConnection rongRTCConnection, SdpLocalSetListener listener) {
    this.listener = listener;
    this.config = config;
    this.rongRTCConnection = rongRTCConnection;
  }

  @Override public void onCreateSuccess(SessionDescription sdp) {
    ReportUtil.libRes(ReportUtil.TAG.CREATEOFFER, "code", Integer.valueOf(0));
    // The rewritten copy is what gets set and later handed to the listener, so the listener sees
    // the codec preference rather than the original SDP.
    String sdpDescription =
      RongRTCConnectionClient.preferCodec(config, sdp.description, String.valueOf(config.getVideoCodecs()), false, true);
    sessionDescription = new SessionDescription(sdp.type, sdpDescription);

    // If the connection is missing or disposed, nothing is set and the listener gets no callback
    // at all.
    if (rongRTCConnection == null || rongRTCConnection.isDisposed) {
      ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "desc", "PeerConnection is Null");
      return;
    }

    ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "roomId", CenterManager.getInstance().getRoomId());
    rongRTCConnection.setLocalDescription(this, sessionDescription);
  }

  @Override public void onSetSuccess() {
    ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", Integer.valueOf(0));
    if (this.listener != null) {
      this.listener.onLocalSdpSetSuccess(this.sessionDescription);
    }
  }

  @Override public void onCreateFailure(String error) {
    ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "desc", error);
    if (this.listener != null) {
      // Creation failures and set failures both arrive here, so the listener cannot tell them
      // apart by the callback alone.
      this.listener.onLocalSetError(error);
    }
  }

  @Override public void onSetFailure(String error) {
    // sessionDescription is assigned only in onCreateSuccess, so this report depends on creation
    // having succeeded first.
    ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "desc|sdp", error, sessionDescription.toJsonString());
    if (this.listener != null) {
      this.listener.onLocalSetError(error);
    }
  }

  public interface SdpLocalSetListener {
    void onLocalSdpSetSuccess(SessionDescription sessionDescription);

    void onLocalSetError(String error);
  }
}
