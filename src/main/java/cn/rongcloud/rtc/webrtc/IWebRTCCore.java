package cn.rongcloud.rtc.webrtc;

import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.probe.IRCRTCProbeTestListener;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.SeiReceiverObserver;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import java.util.List;

/**
 * Media session contract: a connection is opened with initPeerConnection, streams are published,
 * unpublished, subscribed and unsubscribed over it, and it is torn down with closePeerConnection.
 * In WebRTCCoreImpl, every publish, subscribe, SDP, video-size and reconnect call goes through a
 * manager that only initPeerConnection creates. Calling them before it or after
 * closePeerConnection throws NullPointerException. A status report listener may be set at any
 * time. One set before initPeerConnection is applied when the connection is built, but
 * closePeerConnection clears it, so it must be set again for the next connection. In
 * exchangeRemoteSDP and unsubscribeStreams, the unsubscribed list also drops the status reports
 * kept for those tracks. release closes the connection and then the factory, and is meant as the
 * last call on an instance. Unlike closePeerConnection, it leaves nothing to open a new connection
 * on.
 */
public interface IWebRTCCore {

  /**
   * 初始化RTCConnection
   * @param localUserID
   * @param remoteTracksCount
   * @param connectionEvents
   */
  void initPeerConnection(String localUserID, int remoteTracksCount, RTCConnectionEvents connectionEvents);

  /**
   * 关闭RTCConnection
   */
  void closePeerConnection();

  /**
   * 设置WebRTC会话状态报告监听
   * @param eventsListener
   */
   void setRTCStatusReportListener( IRCRTCStatusReportListener eventsListener);

  /**
   * 交换SDP
   * @param needExchangeSDP
   * @param allPubStreams
   * @param allSubStreams
   * @param unsubStreams
   * @param event
   */
  void exchangeRemoteSDP(final boolean needExchangeSDP,
                         final List<? extends IStreamResource> allPubStreams,
                         final List<? extends IStreamResource> allSubStreams,
                         final List<? extends IStreamResource> unsubStreams,
                         final MediaCommonParams<ExchangeSDPDataResult> event);

  /**
   * 发布媒体流
   * @param allPubOldStreams
   * @param output
   * @param allSubOldStreams
   * @param event
   */
  void publishStream(final List<? extends IStreamResource> allPubOldStreams,
                     final List<? extends IStreamResource> output,
                     final List<? extends IStreamResource> allSubOldStreams,
                     final MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event);

  /**
   * 取消发布媒体流
   * @param allPubStreams
   * @param allSubOldStreams
   * @param unpublishedStreams
   * @param event
   */
  void unpublishedStreams(final List<? extends IStreamResource> allPubStreams,
                          final List<? extends IStreamResource> allSubOldStreams,
                          final List<? extends IStreamResource> unpublishedStreams,
                          final MediaCommonParams<List<MediaResourceInfo>> event);

  /**
   * 订阅流
   * @param allPubStreams
   * @param streams
   * @param event
   */
  void subscribeStreams(List<? extends IStreamResource> allPubStreams,
                        final List<? extends IStreamResource> streams,
                        MediaCommonParams event);

  /**
   * 取消订阅流
   * @param allPubStreams
   * @param allSubOldStreams
   * @param unSubStreams
   * @param needExchangeSDP
   * @param event
   */
  void unsubscribeStreams(final List<? extends IStreamResource> allPubStreams,
                          final List<? extends IStreamResource> allSubOldStreams,
                          final List<? extends IStreamResource> unSubStreams,
                          final boolean needExchangeSDP,
                          final MediaCommonParams event);

  /**
   * 订阅直播流
   * @param streams
   * @param liveRoomId
   * @param serverKey
   * @param pushType
   * @param event
   */
  void subscribeLiveStream(final List<? extends IStreamResource> streams,
                           final String liveRoomId,
                           final String serverKey,
                           final RCRTCAVStreamType pushType,
                           final IRCRTCResultCallback event);


  /**
   * 绑定RTCTrack
   * @param stream
   */
  void bindingTrack(final IStreamResource stream);


  /**
   * 释放对象
   */
  void release();

  /**
   * 订阅直播流
   * @param liveUrl
   * @param streamType
   * @param event
   */
  @Deprecated
  void subscribeLiveStream(final String liveUrl,
                           final RCRTCAVStreamType streamType,
                           final IRCRTCResultCallback event);

  /**
   * 订阅直播流
   * @param liveUrl
   * @param streamType
   * @param liveRoomId
   * @param streams
   * @param liveRoomId1
   * @param serverKey
   * @param callback
   */
  void subscribeLiveUrl(final String liveUrl,
                        final RCRTCAVStreamType streamType,
                        final String liveRoomId,
                        final List<? extends IStreamResource> streams,
                        final String liveRoomId1,
                        final String serverKey,
                        IRCRTCResultDataCallback<List<MediaResourceInfo>> callback);

  /**
   * 交换本地/对端视频流大小
   * @param localNewInputStreams
   * @param localNewOutputStreams
   * @param event
   */
  void exchangeVideoSize(final List<? extends IStreamResource> localNewInputStreams,
                         final List<IStreamResource> localNewOutputStreams,
                         final MediaCommonParams event);

  /**
   * 重新连接
   * @param isNeedSendSignal
   * @param allInputStreams
   * @param localNewOutputStreams
   * @param event
   */
  void reconnectConnection(boolean isNeedSendSignal,
                           final List<? extends IStreamResource> allInputStreams,
                           final List<IStreamResource> localNewOutputStreams,
                           MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event);

  /***
   * 设置AudioConstraints
   */
  void updateAudioConstraints(MediaConstraints mediaConstraints);

  /**
   * 设置网络探测结果监听
   */
  void setRTCProbeTestListener(IRCRTCProbeTestListener listener);

  /**
   * 开始网络探测：单独的连接向媒体服务发布音视频，统计交给探测监听
   */
  void startRTCProbeTest(String userId, IRCRTCResultCallback callback);

  /**
   * 结束网络探测
   */
  void stopRTCProbeTest(IRCRTCResultCallback callback);

  /**
   * 设置接收 SEI 的监听
   */
  void setSeiReceiverObserver(SeiReceiverObserver observer);
}
