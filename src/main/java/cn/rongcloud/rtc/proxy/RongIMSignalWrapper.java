/*
 * Joins and leaves an RTC room through the IM library and keeps that membership alive with a
 * periodic ping. A join stores the room id and type, then calls joinRTCRoomAndGetData. The
 * returned users are split into streams the local user left published and the remote users. Any
 * leftover streams are unpublished before a RongRTCRoom is handed to the callback. startPing
 * schedules a timer whose callbacks repair media state after a lost channel or timeout, rejoin
 * through reJoinRoom (which re-enters the join with isReJion true), or quit. roomId,
 * mPingErrorCode and pingFailedCount are shared between the join path and these timer callbacks,
 * and sendLeaveRoomMessage stops the ping before exiting.
 */
package cn.rongcloud.rtc.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.JoinRoomCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.RongRTCConnectionClient;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RongIMSignalWrapper {
  private static final String TAG_2 = "RongIMSignalWrapper";
  /**
   * Created in the constructor, replaced on every startPing and set to null by stopPing, so
   * startPing must handle both a live and a null timer.
   */
  private Timer pingTimer;
  /**
   * Set on every join and cleared only when exitRTCRoom succeeds; the ping task sends nothing
   * while it is empty, and reJoinRoom reuses it.
   */
  private String roomId;
  private RongRTCRoomConfig.RoomType mRoomType;
  /**
   * 10 * 1000 = 10000 ms between pings; the first ping runs with no delay.
   */
  private static final int PING_PERIOD = 10 * 1000;        // 心跳 Ping------10s
  /**
   * Counts consecutive ping errors and is reset by any successful ping; only the path without auto
   * reconnect acts on it.
   */
  private int pingFailedCount;
  /**
   * Value of the last ping error, with 0 meaning nothing to repair; the success callback reads it
   * to decide whether to resynchronise media state.
   */
  private int mPingErrorCode = 0;

  public RongIMSignalWrapper() {
    pingTimer = new Timer();
  }

  /**
   * Filled from CenterManager when the join succeeds and used by onJoinRoomSuccess to build the
   * room, so it is only valid after a successful join.
   */
  private RongRTCLocalUser localUser;

  public void sendJoinRoomMessage(String roomId, RongRTCRoomConfig.RoomType roomType,
      RongRTCRoomConfig.LiveType broadcastType, final boolean isReJion, final JoinRoomCallBack callBack) {
    // Rejoins skip this report because reJoinRoom logs its own REJOINROOM task before calling
    // here.
    if (!isReJion) {
      ReportUtil.libTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|liveType",
          new Object[] { roomId, RongIMClient.getInstance().getCurrentUserId(), roomType.value(), broadcastType.value() });
    }
    // Stored before the asynchronous call so that the ping task and reJoinRoom can use them later.
    this.roomId = roomId;
    this.mRoomType = roomType;
    IMLibRTCClient.getInstance()
        .joinRTCRoomAndGetData(roomId, roomType.value(), broadcastType.value(),
            new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {
              @Override
              public void onSuccess(List<RTCUser> rtcUsers, String[] exParams) {
                // If localUser is null, the error is reported and callBack is told of the failure.
                localUser = CenterManager.getInstance().getLocalUser();
                if (localUser == null) {
                  ReportUtil.libError(isReJion ? ReportUtil.TAG.REJOINROOM : ReportUtil.TAG.JOINROOM,
                      "roomId|code|desc", new Object[] { roomId, -1, "localUser is Null" });
                  if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(-1));
                  }
                  return;
                }

                String sessionId = null;
                // Marking the user as in the room here matters to the ping callbacks, which only
                // repair or rejoin while this flag is set.
                CenterManager.getInstance().setInRoom(true);
                // Index 0 carries the RTC token and index 1 the session id; for example a
                // one-element array sets the token and leaves sessionId null.
                if (exParams != null) {
                  if (exParams.length >= 1) {
                    // set rtc token
                    RongMediaSignalClient.getInstance().setRtcToken(exParams[0]);
                  }

                  if (exParams.length >= 2) {
                    // 会话 ID
                    sessionId = exParams[1];
                  }
                }

                // Restarting the ping here cancels any earlier timer, so a rejoin does not leave
                // two timers pinging the same room.
                startPing();
                List<RongRTCAVOutputStream> oldStreams = null;
                Map<String, RongRTCRemoteUser> remoteUsers = new HashMap<>();
                if (rtcUsers != null) {
                  FinLog.d(TAG_2, "RTCUser size : " + rtcUsers.size());
                  for (RTCUser rtcUser : rtcUsers) {
                    String userId = rtcUser.getUid();
                    Map<String, String> userData = rtcUser.getData();
                    String jsonStr = null;
                    if (userData != null) {
                      jsonStr = userData.get("uris");
                    }

                    // The entry for the local user holds what it published in an earlier session;
                    // on a first join these become oldStreams, while on a rejoin the entry is
                    // ignored and is never treated as a remote user.
                    if (localUser != null && localUser.getUserId().equals(userId)) {
                      if (!isReJion) {
                        //非重连逻辑
                        oldStreams = RongRTCLocalUser.parseOutputStreams(userId, jsonStr);
                      }
                    } else {
                      FinLog.v(TAG_2, "json = " + jsonStr);
                      RongRTCRemoteUser remoteUser = RongRTCRemoteUser.parseRemoteUsers(userId, jsonStr);
                      remoteUsers.put(userId, remoteUser);
                    }
                  }
                }
                // 加入房间成功，但是需要取消已经发布的流
                if (oldStreams != null && !oldStreams.isEmpty()) {
                  sendUnpublishCmd(oldStreams, remoteUsers, roomId, sessionId, isReJion, callBack);
                } else {
                  onJoinRoomSuccess(remoteUsers, roomId, sessionId, isReJion, callBack);
                }
              }

              @Override
              public void onError(RongIMClient.ErrorCode errorCode) {
                // The IM error value is reported and then mapped straight into an RTCErrorCode for
                // the caller.
                ReportUtil.libError(isReJion ? ReportUtil.TAG.REJOINROOM : ReportUtil.TAG.JOINROOM,
                    "roomId|code|desc", new Object[] { roomId, errorCode.getValue(), errorCode.getMessage() });
                if (callBack != null) {
                  callBack.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
              }
            });
  }

  /**
   * Wraps each leftover stream in a MediaResourceInfo, encodes them as an UnPublishResourceMessage
   * and sends it with the "uris" value set to "[]". Both outcomes continue to onJoinRoomSuccess,
   * so a failed unpublish never fails the join.
   */
  private void sendUnpublishCmd(List<RongRTCAVOutputStream> oldStreams, final Map<String, RongRTCRemoteUser> remoteUsers,
      final String roomId, final String sessionId, final boolean isReJoin, final JoinRoomCallBack callBack) {
    List<MediaResourceInfo> unPublishResourceList = new ArrayList<>();
    for (RongRTCAVOutputStream localStream : oldStreams) {
      unPublishResourceList.add(new MediaResourceInfo(localStream));
    }
    String messageContent = new String(new UnPublishResourceMessage(unPublishResourceList).encode());
    IMLibRTCClient.getInstance()
        .rtcPutInnerDatum(roomId, 2, "uris", "[]", "RCRTC:UnpublishResource", messageContent,
            new RongIMClient.OperationCallback() {
              @Override
              public void onSuccess() {
                onJoinRoomSuccess(remoteUsers, roomId, sessionId, isReJoin, callBack);
              }

              @Override
              public void onError(RongIMClient.ErrorCode e) {
                onJoinRoomSuccess(remoteUsers, roomId, sessionId, isReJoin, callBack);
              }
            });
  }

  /**
   * The room object is built and the join reported either way, but the caller only gets onSuccess
   * when VoIP info is present; otherwise it gets RongRTCCodeVoIPNotAvailable.
   */
  private void onJoinRoomSuccess(Map<String, RongRTCRemoteUser> remoteUsers, String roomId, String sessionId,
      boolean isReJoin, JoinRoomCallBack callBack) {
    RongRTCRoom rongRTCRoom = new RongRTCRoom(roomId, localUser, remoteUsers, sessionId);
    reportJoinSuccessLog(remoteUsers, roomId, isReJoin);
    if (callBack != null) {
      if (!TextUtils.isEmpty(IMLibRTCClient.getInstance().getVoIPInfo())) {
        callBack.onSuccess(rongRTCRoom);
      } else {
        callBack.onFailed(RTCErrorCode.RongRTCCodeVoIPNotAvailable);
      }
    }
  }

  /**
   * Uses the same VoIP-info test as onJoinRoomSuccess, so the report always matches the result the
   * caller receives.
   */
  private void reportJoinSuccessLog(Map<String, RongRTCRemoteUser> remoteUsers, String roomId, boolean isRejion) {
    if (TextUtils.isEmpty(IMLibRTCClient.getInstance().getVoIPInfo())) {
      ReportUtil.libError(isRejion ? ReportUtil.TAG.REJOINROOM : ReportUtil.TAG.JOINROOM,
          RTCErrorCode.RongRTCCodeVoIPNotAvailable, "roomId", new Object[] { roomId });
    } else {
      ReportUtil.libRes(isRejion ? ReportUtil.TAG.REJOINROOM : ReportUtil.TAG.JOINROOM, "roomId|code",
          new Object[] { roomId, 0 });
    }
  }

  public void sendLeaveRoomMessage(String rtcRoomId, final RongRTCResultCallBack callBack) {

    // Pinging stops before the exit request; if the exit then fails, roomId stays set but no timer
    // is running.
    stopPing();

    IMLibRTCClient.getInstance().exitRTCRoom(rtcRoomId, new RongIMClient.OperationCallback() {
      @Override
      public void onSuccess() {
        FinLog.d(TAG_2, "exitRTCRoom success ");
        roomId = null;
        if (callBack != null) {
          callBack.onSuccess();
        }
      }

      @Override
      public void onError(RongIMClient.ErrorCode e) {
        FinLog.e(TAG_2, "exitRTCRoom error = " + e);
        if (callBack != null) {
          callBack.onFailed(RTCErrorCode.valueOf(e.getValue()));
        }
      }
    });
  }

  public String getCurrentUserId() {
    return RongIMClient.getInstance().getCurrentUserId();
  }

  /**
   * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is created each time
   * instead of rescheduling the old one.
   */
  private void startPing() {
    if (pingTimer == null) {
      pingTimer = new Timer();
    } else {
      pingTimer.cancel();
      pingTimer = new Timer();
    }
    pingTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // After a successful leave roomId is null, so any tick that still fires does nothing.
        if (!TextUtils.isEmpty(roomId)) {
          IMLibRTCClient.getInstance().sendRTCPing(roomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
              pingFailedCount = 0;
              try {
              FinLog.v(TAG_2, "sendRTCPing() success.");
              //如果有ping 超时情况，则进行信息修复
              if(mPingErrorCode  != 0){
                FinLog.e(TAG_2 , "sendRTCPing() success. mPingErrorCode : " +mPingErrorCode  + ", IM SDK_VERSION : " + "2.9.15");
              }
              // Precedence makes this (in room and channel invalid) or response timeout, so a
              // timeout triggers repair even when the user is not marked in the room.
              if ((CenterManager.getInstance().isInRoom() && mPingErrorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.getValue())
                      ||  mPingErrorCode  == RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT.getValue() ) {//网络中断
                // Cleared first so the repair runs once per failure episode, not on every later
                // successful ping.
                mPingErrorCode  = 0;
                final List<String> stringList = ReConnectTool.differStream();
                if (stringList != null && stringList.size() > 0) {
                  String tag= "";
                  // The loop walks a copy because branches and their async callbacks remove tags
                  // from stringList while it runs.
                  final List<String> tags = new ArrayList<>(stringList);
                  for (int i = 0; i < tags.size(); i++) {
                    tag = tags.get(i);
                    FinLog.e(TAG_2, "differStream tag :" + tag);
                    //断网后，信令层已经恢复，但媒体服务器差异
                    if ("need_Publish".equals(tag)) {//断网以后，没有unPublish，也没有modifyResource，进行发布资源操作
                      stringList.remove("need_Publish");
                      ReConnectTool.mediaServerHasChanged(true, new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                          FinLog.v(TAG_2, "Reconnect . publishResource->onUiSuccess");
                          ReConnectTool.getRTCUserData();//同步其他用户信息
                          if(stringList.contains("need_modify_Resource")){
                            stringList.remove("need_modify_Resource");
                            ReConnectTool.modifyResource();
                          }else if(CenterManager.getInstance().getLocalUser() != null){
                            CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                          }
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode errorCode) {
                          FinLog.e(TAG_2, "Reconnect . publishResource->onUiFailed :"+errorCode );
                        }
                      });
                    } else if ("need_unPublish".equals(tag)) {//断网以后，没有unPublish
                      RongRTCRoom mCurrentRoom = CenterManager.getInstance().getRongRTCRoom();
                      if (mCurrentRoom == null || mCurrentRoom.getLocalUser() == null) {
                        // This return ends the whole onSuccess call. The remaining tags are not
                        // handled.
                        return;
                      }
                      stringList.remove("need_unPublish");

                      List<RongRTCAVOutputStream> oldLocalAvStreams = CenterManager.getInstance().getOldLocalAvStreams();
                      List<RongRTCAVOutputStream> localAvStreams = mCurrentRoom.getLocalUser().getLocalAVStreams();
                      List<RongRTCAVOutputStream> tmplist = new ArrayList<>();
                      // Keeps streams that were in the old snapshot but are no longer current; for
                      // example, old [A, B] and current [A] give [B].
                      for (RongRTCAVOutputStream oldLocalAvStream : oldLocalAvStreams) {
                        if (!(localAvStreams.contains(oldLocalAvStream))) {
                          tmplist.add(oldLocalAvStream);
                        }
                      }
                      FinLog.i(TAG_2, "Reconnect-> start unPublishResource.tmplist size :"+(tmplist == null ? -1:tmplist.size()));
                      if (tmplist != null && tmplist.size() > 0) {
                        // Each stale stream is dropped from the local list and unpublished on its
                        // own. Only the first success finds need_modify_Resource still in
                        // stringList and calls modifyResource; later successes refresh the
                        // old-stream snapshot instead.
                        for (int j = 0; j < tmplist.size(); j++) {
                          CenterManager.getInstance().getLocalUser().getLocalAVStreams().remove(tmplist.get(j));
                          List<RongRTCAVOutputStream> streams = new ArrayList<>();
                          streams.add(tmplist.get(j));
                          RongRTCPubSubClient.getInstance().unPublishResource(false, streams, new RongRTCResultUICallBack() {
                            @Override
                            public void onUiSuccess() {
                              FinLog.i(TAG_2, "Reconnect->unPublishResource() onUiSuccess.");
                              if(stringList.contains("need_modify_Resource")){
                                stringList.remove("need_modify_Resource");
                                ReConnectTool.modifyResource();
                              }else if(CenterManager.getInstance().getLocalUser() != null){
                                CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                              }
                              ReConnectTool.getRTCUserData();//同步其他用户信息
                            }

                            @Override
                            public void onUiFailed(RTCErrorCode errorCode) {
                              FinLog.i(TAG_2, "Reconnect->unPublishResource()->errorCode :"+errorCode );
                            }
                          });
                        }
                      }
                    } else if ("need_modify_Resource".equals(tag)) {
                      // The tag is removed before the connection check, so a null connection drops
                      // the modify for this repair episode.
                      stringList.remove("need_modify_Resource");
                      if (RongRTCPubSubClient.getInstance().getRongRTCConnectionClient() == null) {
                        // Same as above: returning here skips the remaining tags.
                        return;
                      }
                      // Remote SDP is renegotiated first, and resources are modified and user data
                      // synced only after that exchange succeeds.
                      RongRTCPubSubClient.getInstance().getRongRTCConnectionClient().exchangeRemoteSDP(true, new RongRTCConnectionClient.ExchangeSDPCallBack() {
                        @Override
                        public void onSuccess(List<MediaResourceInfo> mediaResourceInfos, Object extra) {
                          FinLog.v(TAG_2, "Reconnect,need_modify_Resource->exchangeRemoteSDP  onSuccess.");
                          ReConnectTool.modifyResource();
                          ReConnectTool.getRTCUserData();//同步其他用户信息
                        }

                        @Override
                        public void onFailed(RTCErrorCode errorCode) {
                          FinLog.e(TAG_2, "Reconnect,need_modify_Resource->exchangeRemoteSDP. errorCode :"+errorCode.getValue());
                        }
                      });
                    }
                  }
                } else {
                  // With no differences reported, the repair falls back to an SDP exchange plus
                  // user sync, but only while in the room with a live connection client.
                  FinLog.i(TAG_2, "stringList == null.");
                  if (CenterManager.getInstance().isInRoom() && RongRTCPubSubClient.getInstance().getRongRTCConnectionClient() != null) {
                    FinLog.i(TAG_2, "exchangeRemoteSDPAndSyncUserData.");
                    ReConnectTool.exchangeRemoteSDPAndSyncUserData();
                  }
                }
              }
              }catch (Exception ex){
                FinLog.e(TAG_2, ex.getMessage());
              }
              pingFailedCount = 0;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
              // Recorded so the next successful ping knows which kind of repair to attempt.
              mPingErrorCode  = e.getValue();
              pingFailedCount++;
              FinLog.e(TAG_2, "sendRTCPing() error =  " +  mPingErrorCode  + " , pingFailedCount :" + pingFailedCount
                      + " , netWorkAvailable = " + isNetWorkAvailable() + " ,IM connectionStatus = " + RongIMClient.getInstance().getCurrentConnectionStatus() + " , isInRoom : " + CenterManager.getInstance().isInRoom());
              // With auto reconnect on there is no failure limit; the user stays in the room until
              // the server says otherwise or the in-room flag drops.
              if (ReConnectTool.isEnableAutoReconnect()) {   //网络中断，暂时不退
                // The IM link is up and the client believes it is in the room, yet the server
                // reports not-in-room or no matching room. Counters reset, the old-stream snapshot
                // is emptied and the room is rejoined.
                if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                    && CenterManager.getInstance().isInRoom()
                    && (e.getValue() == RTCErrorCode.RongRTCCodeNotInRoom.getValue() || e.getValue() == RTCErrorCode.RongRTCCodeNoMatchedRoom.getValue())) {
                  mPingErrorCode  = 0;
                  pingFailedCount = 0;
                  CenterManager.getInstance().changeOldLocalAvStreams(new ArrayList<RongRTCAVOutputStream>());
                  reJoinRoom();
                }

                // Runs after the rejoin check, so a cleared in-room flag always ends with an
                // exceptional quit and a stopped timer.
                if (!CenterManager.getInstance().isInRoom()) {//不在房间中
                  mPingErrorCode  = 0;
                  CenterManager.getInstance().onExceptionalQuit();
                  stopPing();
                  FinLog.e(TAG_2, "Not in the room, stop Ping.");
                }
              } else if (pingFailedCount >= 4) {
                mPingErrorCode  = 0;
                pingFailedCount = 0;
                FinLog.e(TAG_2, "The number of heartbeats has arrived.");
                CenterManager.getInstance().onExceptionalQuit();
                stopPing();
              }
            }
          });
        }
      }
    }, 0, PING_PERIOD);
  }

  //判断所有网络是否可用
  private boolean isNetWorkAvailable() {
    // Used only to enrich the ping error log and never changes control flow.
    ConnectivityManager connectivity =
        (ConnectivityManager) CenterManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    if (network != null) {
      return network.isConnected();
    }
    return false;
  }

  /**
   * Nulling the timer lets startPing tell a stopped ping from a running one, and repeated calls do
   * nothing.
   */
  public void stopPing() {
    if (pingTimer != null) {
      try {
        pingTimer.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
      pingTimer = null;
    }
  }

  /**
   * Rejoins with the stored roomId and mRoomType plus the live type from the current room config.
   * On success local resources are published again and other users' data is synced; a failure is
   * ignored and later pings decide what happens next.
   */
  private void reJoinRoom() {
    RongRTCRoomConfig.LiveType liveType = CenterManager.getInstance().getRoomConfig().getLiveType();
    ReportUtil.libTask(ReportUtil.TAG.REJOINROOM, "roomId|uid|roomType|liveType",
        new Object[] { roomId, RongIMClient.getInstance().getCurrentUserId(), mRoomType.value(), liveType.value() });
    // Passing true skips the first-join report and the leftover-stream unpublish in
    // sendJoinRoomMessage.
    sendJoinRoomMessage(roomId, mRoomType, liveType, true, new JoinRoomCallBack() {
      @Override
      public void onSuccess(RongRTCRoom rtcRoom) {
        ReConnectTool.reJoinRoomPublishLocalResource();
        ReConnectTool.getRTCUserData();
      }

      @Override
      public void onFailed(RTCErrorCode code) {
      }
    });
  }
}
