/*
 * Implements the media session contract over one long-lived peer connection factory and, per
 * session, a connection holder whose pub/sub manager and status report manager are rebuilt by each
 * initPeerConnection. Publish, subscribe, live, SDP, video-size and reconnect calls forward
 * straight to the pub/sub manager, while the two unsubscribe paths also drop status reports for
 * the removed tracks. A separate probe connection is built by startRTCProbeTest, negotiated on a
 * background thread and reported through a probe listener until stopRTCProbeTest or release closes
 * it. Probe state is guarded by this instance's monitor, and the native library is loaded once
 * when the class initialises.
 */
package cn.rongcloud.rtc.webrtc;

import android.content.Context;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.probe.IRCRTCProbeTestListener;
import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.SeiReceiverObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.UUID22;

import java.util.List;

public class WebRTCCoreImpl implements IWebRTCCore {

  private static final String TAG = "WebRTCCoreImpl";
  static{
    try{
      System.loadLibrary("_RongRTC_so");
      FinLog.d(TAG, "'lib_RongRTC_so.so' loaded!");
    }catch(Exception e){
      FinLog.e(TAG, e.getMessage());
      // Rethrown so class initialisation fails rather than leaving an instance without native
      // code.
      throw new RuntimeException("load 'lib_RongRTC_so.so' failed!!");
    }
  }
  /**
   * Shared by the session connection and the probe connection; created in the constructor and
   * released only in release.
   */
  protected PeerConnectionFactoryHolder mRTCFactory;
  /**
   * Null until initPeerConnection and again after closePeerConnection, which is why the forwarding
   * calls need a live session.
   */
  private RTCPubSubManager mPubSubManager;
  /**
   * Rebuilt by each initPeerConnection, then stopped and set to null by closePeerConnection;
   * remove reads it without a null check.
   */
  private RTCStatusReportManager mStatusReport;
  /**
   * Remembered between calls so that a connection built later gets the same listener.
   */
  private IRCRTCStatusReportListener mStatusReportListener;
  /**
   * Volatile because setRTCProbeTestListener is not synchronized while probe callbacks read it;
   * each reader copies it once into a local, so a concurrent clear cannot make a checked value
   * null.
   */
  private volatile IRCRTCProbeTestListener mProbeTestListener;
  /**
   * Non-null exactly while a probe runs; start and stop use it as the running flag under this
   * instance's monitor.
   */
  private RTCConnectionHolder mProbeConnection;
  /**
   * Set only after probe negotiation succeeds, so it can be null while mProbeConnection is not.
   */
  private RTCStatusReportManager mProbeReport;
  private RCRTCConfigImpl mRTCConfig;
  private Context mContext;

  /**
   * The factory lives as long as this instance, across any number of connections. It is registered
   * with the SignalManager singleton here and unregistered only in release.
   */
  public WebRTCCoreImpl(Context context, RCRTCConfigImpl config, AudioDeviceModule _adm, MediaConstraints audioConstraints) {
    this.mContext = context;
    this.mRTCConfig = config;
    this.mRTCFactory = new PeerConnectionFactoryHolder(context, config, _adm, audioConstraints);
    SignalManager.getInstance().setObfuscationKeyListener(mRTCFactory);
  }

  @Override
  public void initPeerConnection(String localUserID, int remoteTracksCount, RTCConnectionEvents connectionEvents) throws NullPointerException {
    // A new connection holder per call; this class keeps no direct field for it, only the managers
    // built below hold it.
    RTCConnectionHolder mRTCConnection = new RTCConnectionHolder(mRTCFactory, mRTCConfig, connectionEvents);
    mStatusReport = new RTCStatusReportManager(mRTCConnection, mRTCConfig.getStatusReportInterval());
    // Applies the remembered listener, which may be null if none was set since the last close.
    mStatusReport.setRTCStatusReportListener(mStatusReportListener);
    connectionEvents.setStatusReportManager(mStatusReport);
    // The global stat singleton always points at the newest connection.
    RongRtcStatMagr.instance.setRTCConnectionHolder(mRTCConnection);
    // Built last because it takes the status report manager created above; once it exists, the
    // pub/sub calls below can run.
    mPubSubManager = new RTCPubSubManager(mRTCConnection, localUserID, mRTCFactory, remoteTracksCount, mStatusReport);
  }

  @Override
  public void bindingTrack(IStreamResource stream) throws NullPointerException {
    // Goes to the factory, so unlike the pub/sub calls it works with no connection open.
    mRTCFactory.bindingTrack(stream);
  }

  /**
   * Needs initPeerConnection first, as do the other pub/sub calls below.
   */
  @Override
  public void publishStream(List<? extends IStreamResource> allPubOldStreams,
                            List<? extends IStreamResource> output,
                            List<? extends IStreamResource> allSubOldStreams,
                            MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event) {
    mPubSubManager.publishStreams(allPubOldStreams, output, allSubOldStreams, event);
  }

  @Override
  public void unpublishedStreams(List<? extends IStreamResource> allPubStreams,
                                 List<? extends IStreamResource> allSubOldStreams,
                                 List<? extends IStreamResource> unpublishedStreams,
                                 MediaCommonParams<List<MediaResourceInfo>> event) {
    mPubSubManager.unpublishedStreams(allPubStreams, allSubOldStreams, unpublishedStreams, event);
  }

  @Override
  public void subscribeStreams(List<? extends IStreamResource> allPubStreams,
                               List<? extends IStreamResource> streams,
                               MediaCommonParams event) {
    mPubSubManager.subscribeStreams(allPubStreams, streams, event);
  }

  @Override
  public void unsubscribeStreams(List<? extends IStreamResource> allPubStreams,
                                 List<? extends IStreamResource> allSubOldStreams,
                                 List<? extends IStreamResource> unSubStreams,
                                 boolean needExchangeSDP,
                                 MediaCommonParams event) {
    mPubSubManager.unsubscribeStreams(allPubStreams, allSubOldStreams, unSubStreams, needExchangeSDP, event);
    // Runs after the unsubscribe call, so reports for the removed tracks stop.
    remove(unSubStreams);
  }

  @Override
  public void subscribeLiveStream(String liveUrl, RCRTCAVStreamType avStreamType, IRCRTCResultCallback event) {
    mPubSubManager.subscribeLiveStream(liveUrl, avStreamType, event);
  }

  @Override
  public void subscribeLiveUrl(String liveUrl, RCRTCAVStreamType streamType, String liveRoomId, List<? extends IStreamResource> streams, String liveRoomId1, String serverKey, IRCRTCResultDataCallback<List<MediaResourceInfo>> callback) {
    mPubSubManager.subscribeLiveUrl(liveUrl, streamType, liveRoomId, streams, liveRoomId1, serverKey, callback);
  }

  @Override
  public void subscribeLiveStream(List<? extends IStreamResource> streams,
                                  String liveRoomId,
                                  String serverKey,
                                  RCRTCAVStreamType pushType,
                                  IRCRTCResultCallback event) {
    mPubSubManager.subscribeLiveStream(streams, liveRoomId, serverKey, pushType, event);
  }

  @Override
  public void setSeiReceiverObserver(SeiReceiverObserver observer) {
    // Also uses only the factory, so it can be set before initPeerConnection.
    mRTCFactory.getFactory().setSeiReceiverObserver(observer);
  }

  @Override
  public void updateAudioConstraints(MediaConstraints mediaConstraints) {
    mRTCFactory.updateAudioConstraints(mediaConstraints);
  }

  @Override
  public void exchangeVideoSize(List<? extends IStreamResource> allLocalNewInputStreams,
                                List<IStreamResource> localNewOutputStreams,
                                MediaCommonParams event) {
    mPubSubManager.exchangeVideoSize(allLocalNewInputStreams, localNewOutputStreams, event);
  }

  @Override
  public void reconnectConnection(boolean isNeedSendSignal,
                                  List<? extends IStreamResource> allPubStreams,
                                  List<IStreamResource> allSubStreams,
                                  MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event) {
    mPubSubManager.reConnected(isNeedSendSignal, allPubStreams, allSubStreams, event);
  }

  @Override
  public void exchangeRemoteSDP(final boolean needExchangeSDP,
                         final List<? extends IStreamResource> allPubStreams,
                         final List<? extends IStreamResource> allSubStreams,
                         final List<? extends IStreamResource> unsubStreams,
                         final MediaCommonParams<ExchangeSDPDataResult> event) {
    mPubSubManager.exchangeRemoteSDP(needExchangeSDP, allPubStreams, allSubStreams, event);
    // unsubStreams is not handed to the pub/sub manager and is used only to drop status reports.
    remove(unsubStreams);
  }

  @Override
  public void setRTCProbeTestListener(IRCRTCProbeTestListener listener) {
    mProbeTestListener = listener;
  }

  /**
   * The probe has a connection of its own: it publishes an audio and a video track to the media
   * server, then its stats go to the probe listener at the status report interval until stopped. A
   * failed negotiation ends the probe with onProbeFailed.
   */
  @Override
  public synchronized void startRTCProbeTest(String userId, IRCRTCResultCallback callback) {
    // A second start while a probe runs fails with ILLEGALSTATE and leaves the running probe
    // untouched.
    if (mProbeConnection != null) {
      callback.onFailed(RTCErrorCode.ILLEGALSTATE);
      return;
    }
    // Built from the same factory and config as the session connection, but with an events object
    // of its own.
    final RTCConnectionHolder connection = new RTCConnectionHolder(mRTCFactory, mRTCConfig, new RTCConnectionEvents());
    PeerConnectionFactory factory = mRTCFactory.getFactory();
    // For userId "u1" the stream id is "u1_probe", and the tracks added below are "u1_probe_audio"
    // and "u1_probe_video".
    MediaStream stream = factory.createLocalMediaStream(userId + "_probe");
    stream.addTrack(factory.createAudioTrack(stream.getId() + "_audio", factory.createAudioSource(new MediaConstraints())));
    stream.addTrack(factory.createVideoTrack(stream.getId() + "_video", factory.createVideoSource(false)));
    connection.addStream(stream);
    // Marked running before the thread starts, so a stop issued during negotiation is seen by
    // onProbeConnected.
    mProbeConnection = connection;
    // Success here means only that the probe started; the negotiation result reaches the caller
    // later, through the probe listener.
    callback.onSuccess();
    // Negotiation waits on a signalling round trip, so it runs off the caller's thread and outside
    // this instance's lock.
    new Thread(new Runnable() {
      @Override
      public void run() {
        SessionDescription offer = connection.createOffer();
        // A null offer becomes a failed result carrying the offer negotiation error, so both
        // failure paths end in onProbeConnected.
        AsyncResult<SessionDescription> answer = offer == null
            ? AsyncResult.<SessionDescription>create(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError).getResult()
            : SignalManager.getInstance().syncSendProbeOffer(offer, UUID22.getUUID22());
        // Passes the signalling error when the answer failed, otherwise whatever setting the
        // answer as remote description returns.
        onProbeConnected(connection, answer.isFailed() ? answer.getErrorCode() : connection.setRemoteDescription(answer.getData()));
      }
    }, "RTCProbeTest").start();
  }

  private synchronized void onProbeConnected(RTCConnectionHolder connection, RTCErrorCode code) {
    // A probe stopped meanwhile has nothing more to report.
    if (connection != mProbeConnection) {
      return;
    }
    // Read once so the same listener serves the whole callback even if it is replaced meanwhile.
    IRCRTCProbeTestListener listener = mProbeTestListener;
    if (code != RTCErrorCode.OK) {
      FinLog.e(TAG, "probe failed : " + code);
      // Closed before the listener is told, so a listener that starts a new probe from
      // onProbeFailed finds mProbeConnection null; the monitor is reentrant on this thread.
      closeProbe();
      if (listener != null) {
        listener.onProbeFailed(code);
      }
      return;
    }
    // Created only on success, polling the probe connection at the configured status report
    // interval.
    mProbeReport = new RTCStatusReportManager(connection, mRTCConfig.getStatusReportInterval());
    // Each report reads the volatile field again, so a listener set or cleared after start is
    // honoured.
    mProbeReport.setRTCStatusReportListener(new IRCRTCStatusReportListener() {
      @Override
      public void onConnectionStats(StatusReport statusReport) {
        IRCRTCProbeTestListener listener = mProbeTestListener;
        if (listener != null) {
          listener.onProbeStats(statusReport);
        }
      }
    });
  }

  @Override
  public synchronized void stopRTCProbeTest(IRCRTCResultCallback callback) {
    // Stopping with no probe running fails with ILLEGALSTATE and does not call onProbeFinished.
    if (mProbeConnection == null) {
      callback.onFailed(RTCErrorCode.ILLEGALSTATE);
      return;
    }
    // A negotiation still running after this finds mProbeConnection no longer equal to its
    // connection and returns without reporting.
    closeProbe();
    callback.onSuccess();
    IRCRTCProbeTestListener listener = mProbeTestListener;
    if (listener != null) {
      listener.onProbeFinished();
    }
  }

  /**
   * Stops reports before closing the connection they read from; fields already null are skipped,
   * so it does nothing when no probe runs.
   */
  private synchronized void closeProbe() {
    if (mProbeReport != null) {
      mProbeReport.stop();
      mProbeReport = null;
    }
    if (mProbeConnection != null) {
      mProbeConnection.close();
      mProbeConnection = null;
    }
  }

  @Override
  public void setRTCStatusReportListener(IRCRTCStatusReportListener eventsListener) {
    // Kept so a later initPeerConnection can apply it. It takes effect at once only if a
    // connection already exists.
    mStatusReportListener = eventsListener;
    if (mStatusReport!=null){
      mStatusReport.setRTCStatusReportListener(eventsListener);
    }
  }

  /**
   * A null or empty list does nothing. Null entries and streams without a track are skipped, and
   * reports are keyed by track id. A non-empty list needs a live status report manager.
   */
  private void remove(List<? extends IStreamResource> unsubStreams){
    if (unsubStreams==null||unsubStreams.size()==0){return;};
    for (IStreamResource inputStream : unsubStreams) {
      if (inputStream!=null&&inputStream.getTrack()!=null){
        // A stream whose track id is "t1" drops the report stored under "t1"; other reports stay.
        mStatusReport.removeReport(inputStream.getTrack().id());
      }
    }
  }

  @Override
  public void closePeerConnection() {
    FinLog.d(TAG, "closePeerConnection");
    // Each step checks for null, so a second call, or one before initPeerConnection, only logs.
    if (mPubSubManager != null) {
      mPubSubManager.release();
    }
    mPubSubManager = null;
    if (mStatusReport != null) {
      mStatusReport.stop();
    }
    mStatusReport = null;
    // Cleared with the connection, so a later session gets no listener unless one is set again.
    mStatusReportListener = null;
  }

  @Override
  public void release() {
    FinLog.d(TAG, "release");
    // The connection is closed before the factory it was built from is released.
    closePeerConnection();
    // Any running probe is closed too, without calling the caller's callbacks or onProbeFinished.
    closeProbe();
    if (mRTCFactory != null) {
      mRTCFactory.release();
    }
    // Undoes the registration the constructor made with the SignalManager singleton.
    SignalManager.getInstance().setObfuscationKeyListener(null);
  }
}
