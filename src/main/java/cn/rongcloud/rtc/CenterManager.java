/*
 * Coordinates one audio/video session at a time over an IM connection, as a process-wide singleton
 * whose class initialiser loads the native library. init prepares the sniffer, the network
 * receiver, the session store, the config and the capture, media-signal and codec helpers; onLogin
 * then fetches server config and caches the token and user id. joinRoom checks the room id and IM
 * state, sets up the local user and pub/sub client, and sends a join over IM; on success it stores
 * the room and replays buffered messages. Incoming room messages and track events are reposted to
 * a main-looper handler, where they update remote users and streams and fire the registered events
 * listener. releaseAll, also posted to that handler, tears the session down after quit, kick, join
 * failure or live unsubscribe.
 */
package cn.rongcloud.rtc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoFps;
import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoProfile;
import cn.rongcloud.rtc.RongRTCConfig.RongRTCVideoResolution;
import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.JoinRoomCallBack;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.config.RongServerConfig;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.MediaCodecProperties;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;
import cn.rongcloud.rtc.engine.connection.RongRTCAudioSender;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.RongRTCEglEventListener;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.media.QuitCallback;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.sdp.MediaServerRTCManager;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.proxy.RongIMSignalWrapper;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.UUID22;

import io.rong.common.RLog;
import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the session state for the whole process. Most state changes run inside runnables posted to
 * uiHandler, so they run one at a time on the main thread. The join and subscribe entry points
 * write some fields directly on the caller's thread.
 */
public class CenterManager {
    /**
     * Log tag used for every FinLog, RLog and Log call in this class.
     */
    private static String TAG_2 = CenterManager.class.getSimpleName();
    public static final String RONG_TAG = "RongCloudRTC";
    public static final String PROFILE="h264Profile";

    /**
     * Accepts one or more ASCII letters, digits, '+', '=', '-' or '_'. For example "room_01"
     * matches, while "room 01" fails on the space.
     */
    private static final String ROOM_ID_REGEX = "^[A-Za-z0-9+=\\-_]+$";
    /**
     * Checked together with the regex, so a 64-character id is accepted and a 65-character id is
     * rejected with a parameter error.
     */
    private static final int MAX_ROOM_ID_LENGTH = 64;


    private String userId;
    /**
     * Cleared together with the other session state in releaseAll.
     */
    public ConcurrentHashMap<String, String> version2UserIDs = new ConcurrentHashMap<>();

    private String roomId;
    private String appKey;
    private String token;
    private RongRTCRoomConfig mRoomConfig;
    private Context context;
    private RongIMSignalWrapper IMSignalWrapper;
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;
    private RongRTCEventsListener mEventsListener;
    private RongRTCRoom rongRTCRoom;
    private RongRTCLocalUser localUser;
    private RongRTCAudioSender rongRTCAudioSender;
    /**
     * Written only inside the runnable posted by setInRoom, so a read straight after setInRoom can
     * still see the previous value.
     */
    private boolean isInRoom;
    private RongCenterConfig mCenterConfig;
    private RongRTCEglEventListener mEglListener;
    /**
     * Bound to the main looper at construction, so it works no matter which thread first calls
     * getInstance. Posting through it runs work in FIFO order on one thread, which keeps changes
     * to the room, the local user and mPaddingMsg from overlapping.
     */
    private Handler uiHandler;
    /**
     * Buffers messages that arrive before a room exists or whose target is not the current room.
     * It is cleared at the start of each join and in releaseAll, and drained by handlePaddingMsg
     * after a join succeeds.
     */
    private LinkedList<Message> mPaddingMsg;
    /**
     * Holder idiom: the JVM builds the instance when getInstance first touches SingletonHolder,
     * and class initialisation rules make that happen exactly once across threads.
     */
    private static class SingletonHolder {
        static CenterManager sInstance = new CenterManager();
    }

    /**
     * Private, so the only instance is the holder's. The pending-message list starts empty and the
     * signal wrapper exists before any join.
     */
    private CenterManager() {
        uiHandler = new Handler(Looper.getMainLooper());
        IMSignalWrapper = new RongIMSignalWrapper();
        mPaddingMsg = new LinkedList<Message>();
    }

    public RongRTCRoom getRongRTCRoom() {
        return rongRTCRoom;
    }

    public static CenterManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public String getAppKey() {
        return appKey;
    }

    public RongRTCLocalUser getLocalUser() {
        return localUser;
    }

    public static interface Callback {
        void onSuccess();
        void onError(int errorCode);
    }

    /**
     * Must run before joinRoom, quitRoom or subscribeLiveAVStream, since those read the context
     * and mCenterConfig that initRTC sets. The sniffer is set up first, then the RTC state, and
     * last the message router is added to the IM module manager.
     */
    protected static void init(Context application,String appKey) {

        Log.d(TAG_2, "init: ");
        SnifferManager.getInstance().init(application);
        SingletonHolder.sInstance.initRTC(application, appKey);
        ModuleManager.addMessageRouter(new RongRTCMessageRouter());
    }

    /**
     * Stores the context and app key, then builds each helper in turn. The session manager is
     * initialised before it is passed to RongCenterConfig, and mCenterConfig must exist before
     * joinRoom or reportLog read it.
     */
    private void initRTC(Context application,String appKey) {
        Log.d(TAG_2, "initRTC: ");
        context = application;
        this.appKey = appKey;
        // Default room config, in place until joinRoom or subscribeLiveAVStream replaces it.
        mRoomConfig = new RongRTCRoomConfig.Builder().build();
        registerNetWorkReceiver();

        RongRTCSessionManager sessionManager = RongRTCSessionManager.getInstance();
        sessionManager.init(context);
        // The config is built from the session manager that was initialised on the line above, so
        // these two steps stay in this order.
        mCenterConfig = new RongCenterConfig(context, sessionManager);


        RongRTCCapture.getInstance().init(application);
        MediaServerRTCManager.getInstance().init();
        RongMediaSignalClient.getInstance().init(application);

        MediaCodecProperties.init();

        // Reports one init event carrying the device model and an "Android-" prefixed OS release.
        ReportUtil.appOperate(ReportUtil.TAG.RTCINIT, "model|platform|rtcSDK", Build.MODEL, "Android-" + Build.VERSION.RELEASE, "3.2.2.5");
    }

    /**
     * Starts the server-config fetch first; doGetConfig returns at once when the config is already
     * set. It then caches the token and user id. joinRoom later replaces userId with the IM
     * client's current user.
     */
    public void onLogin(String userId, String token) {
        doGetConfig();
        cacheToken(token);
        setUserId(userId);
    }

    /**
     * Unregisters any earlier receiver before making a new one, so a second call does not leave
     * two receivers registered. Exceptions, such as one from a null context, are logged and not
     * thrown.
     */
    private void registerNetWorkReceiver() {
        try {
            if (networkConnectChangedReceiver != null) {
                context.unregisterReceiver(networkConnectChangedReceiver);
            }
            networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Listens for connectivity changes, a custom "action_reconnect" broadcast and the user
            // unlocking the device.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("action_reconnect");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(networkConnectChangedReceiver, intentFilter);
        } catch (Exception e) {
            RLog.e(TAG_2, "registerNetWorkReceiver failed: " + e.getMessage());
        }
    }

    private void cacheToken(String token) {
        this.token = token;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public Context getContext() {
        return context;
    }

    public RongRTCRoomConfig getRoomConfig() {
        return mRoomConfig;
    }

    /**
     * Hops to the main thread. The listener is read when the runnable runs, so a listener
     * unregistered between the post and the run is not called.
     */
    public void onCreateEglFailed(final String userId, final String tag, final Exception e) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEglListener != null) {
                        mEglListener.onCreateEglFailed(userId, tag, e);
                    }
                }
            });
        }
    }

    public RongCenterConfig getCenterConfig() {
        return mCenterConfig;
    }

    public RongIMSignalWrapper getIMSignalWrapper() {
        return IMSignalWrapper;
    }

    /**
     * Same as the full overload, with a freshly built default room config.
     */
    protected void joinRoom(String roomId, JoinRoomUICallBack joinRoomUICallBack) {
        joinRoom(roomId, new RongRTCRoomConfig.Builder().build(), joinRoomUICallBack);
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, reporting it through
     * joinRoomUICallBack; nothing in the session is changed until every check has passed. The
     * early failures call the callback without a null check, so callers must pass one. After the
     * checks it writes roomId, mRoomConfig and localUser and sets up the pub/sub client before the
     * asynchronous join is sent.
     */
    protected void joinRoom(String roomId, RongRTCRoomConfig roomConfig, final JoinRoomUICallBack joinRoomUICallBack) {
        // Runs before validation, so even rejected attempts log the current config and audio
        // settings.
        reportLog();
        // For example "" fails isEmpty, a 65-character id fails the length check, and "a/b" fails
        // the regex because of '/'. Each of these yields RongRTCCodeParameterError.
        if (TextUtils.isEmpty(roomId) || roomId.length() > MAX_ROOM_ID_LENGTH||!roomId.matches(ROOM_ID_REGEX)){
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, "roomId|code|desc", roomId,RTCErrorCode.RongRTCCodeParameterError.getValue(),"RoomId Not Available");
            FinLog.v(TAG_2, "joinRoom RongRTCCodeParameterError ");
            return;
        }
        FinLog.v(TAG_2, "joinRoom IMConnectionStatus: " + IMStatus);
        // 1. 若 IM 不在线,返回错误码.
        if (IMStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM,RTCErrorCode.RongRTCCodeSignalServerNotConnect,"roomId",roomId);
            return;
        }
        // 2. 若已经在 rtc room 中,返回重复加入错误码.
        if (rongRTCRoom != null) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM,RTCErrorCode.RongRTCCodeJoinRepeatedRoom,"roomId",roomId);
            return;
        }
        // 3. 获取 IM 的 userId 错误
        userId = IMSignalWrapper.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeIMError);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM,RTCErrorCode.RongRTCCodeIMError,"roomId",roomId);
            return;
        }
        // 4. 获取VoIPInfo 判断是否有 VOIP 权限
        String voIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();
        if(TextUtils.isEmpty(voIPInfo)) {
            FinLog.e(TAG_2, "Can't get VoIP info: please check whether is VoIP service available!!");
            joinRoomUICallBack.onFailed(RTCErrorCode.RongRTCCodeVoIPNotAvailable);
            return;
        }
        // A null config becomes the default, so the log line and the join message below can read
        // its room and live types.
        if (roomConfig == null) {
            roomConfig = new RongRTCRoomConfig.Builder().build();
        }

        FinLog.i(TAG_2, "joinRoom id: " + roomId + " RoomType: " + roomConfig.getRoomType().name() + " LiveType: " + roomConfig.getLiveType().name() + " localUserId: " + userId);

        // These fields are set before the join message is sent, so the pub/sub client already
        // knows the user, room, local user and tiny-stream setting when server events arrive.
        this.roomId = roomId;
        mRoomConfig = roomConfig;
        RongRTCLocalSourceManager.getInstance().init(context,mCenterConfig);
        localUser = new RongRTCLocalUser(roomId, userId, null);
        RongRTCPubSubClient.getInstance().init(userId);
        RongRTCPubSubClient.getInstance().setSupportTinyStream(mCenterConfig.isEnableTinyStream());
        RongRTCPubSubClient.getInstance().setRoomId(roomId);
        RongRTCPubSubClient.getInstance().setLocalUser(localUser);
        // Drops messages buffered from an earlier session so that handlePaddingMsg replays only
        // ones received for this join.
        mPaddingMsg.clear();
        // Joins over IM. On success the room is stored before anything else, because the
        // buffered-message replay and later handlers read it. The room action listener is also
        // installed then, so IM user lists start to reach diffUsers.
        IMSignalWrapper.sendJoinRoomMessage(roomId, roomConfig.getRoomType(),roomConfig.getLiveType(),false,  new JoinRoomCallBack() {

            @Override
            public void onSuccess(RongRTCRoom rongRTCRoom) {
                CenterManager.this.rongRTCRoom = rongRTCRoom;
                // Must come after the room is stored: handleRTCMessage re-buffers any message
                // while the room is null, which would keep this drain from ever finishing.
                handlePaddingMsg();
                setInRoom(true);
                IMLibRTCClient.setRtcRoomActionListener(roomActionListener);
                // Tags later statistics with the room id that the server returned.
                RongRtcStatMagr.instance.setRoomId(CenterManager.this.rongRTCRoom.getRoomId());
                ReportUtil.appRes(ReportUtil.TAG.JOINROOM,roomId);
                if (joinRoomUICallBack != null) {
                    joinRoomUICallBack.onSuccess(CenterManager.this.rongRTCRoom);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.JOINROOM,errorCode,"roomId", roomId);
                if (joinRoomUICallBack != null) {
                    joinRoomUICallBack.onFailed(errorCode);
                }
                // Undoes what joinRoom set before sending: the local user, the pub/sub client
                // state and the room id. releaseAll posts to the main thread, so the teardown
                // happens after this callback returns.
                releaseAll();
            }
        });
    }

    /**
     * Logs the centre config and, when a context exists, the audio mode and the voice, system and
     * music volumes. mCenterConfig is read before the context check, so init must have run. A mode
     * of 0 with volumes of -1 means the AudioManager could not be obtained.
     */
    private void reportLog() {
        ReportUtil.libStatus(ReportUtil.TAG.RTCCONFIG, "config", mCenterConfig.formatLogString());
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int audioMode = 0;
        int voiceVolume = -1;
        int sysVolume = -1;
        int musicVolume = -1;
        if (audioManager != null) {
            audioMode = audioManager.getMode();
            voiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        ReportUtil.libStatus(ReportUtil.TAG.AUDIOCONFIG, "audioMode|voiceVolume|sysVolume|musicVolume", audioMode, voiceVolume, sysVolume, musicVolume);
    }

    /**
     * Deferred join that onSnifferCompleted runs at most once before clearing it.
     */
    private DelayJoinRunnable mDelayJoinRunnable;

    /**
     * 当 sniffer 检测完成之后执行 joinRoom
     */
    public void onSnifferCompleted() {
        // Runs the deferred join on the calling thread and then clears the field, so a second
        // completion does not join again.
        if (mDelayJoinRunnable != null) {
            mDelayJoinRunnable.run();
        }
        mDelayJoinRunnable = null;
    }

    /**
     * Captures a room id and callback; run joins through the default-config overload.
     */
    private class DelayJoinRunnable implements Runnable {
        private String roomId;
        private JoinRoomUICallBack joinRoomUICallBack;

        public DelayJoinRunnable(String roomId, JoinRoomUICallBack joinRoomUICallBack) {
            this.roomId = roomId;
            this .joinRoomUICallBack = joinRoomUICallBack;
        }

        @Override
        public void run() {
            joinRoom(roomId,joinRoomUICallBack);
        }
    }

    /**
     * Drains the buffer in FIFO order. Messages for another room are discarded, and the rest go
     * through handleRTCMessage. For example, with room "r1" and a queue of [A for r1, B for r2], A
     * is handled and B is dropped. The loop ends because neither re-buffering case in
     * handleRTCMessage can occur here: the room is set and the target has just been checked.
     */
    private void handlePaddingMsg() {
        if(mPaddingMsg.isEmpty()){
            return;
        }

         Message msg = null;
         while(!mPaddingMsg.isEmpty()) {
             msg = mPaddingMsg.removeFirst();
             if (!TextUtils.equals(msg.getTargetId(), rongRTCRoom.getRoomId())) {
                continue;
             }
            handleRTCMessage(msg);
        }
    }

    /**
     * Posts releaseAll first, so local teardown happens whatever the servers answer. An empty
     * roomId counts as an immediate success with no server calls. Otherwise the IM leave runs,
     * then the media quit. If the IM leave fails, the caller gets that error and the media quit
     * still runs without a callback, so the caller hears only one result.
     */
    protected void quitRoom(final String roomId, final RongRTCResultUICallBack callback) {
        releaseAll();
        if (TextUtils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onSuccess();
            }
            ReportUtil.appRes(ReportUtil.TAG.LEAVEROOM, roomId);
            return;
        }
        IMSignalWrapper.sendLeaveRoomMessage(roomId, new RongRTCResultCallBack() {
            @Override
            public void onSuccess() {
                mediaQuit(roomId, callback);
                FinLog.i(TAG_2, "im server quit rongRTCRoom success, roomId = " + roomId);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
                mediaQuit(roomId, null);
                FinLog.e(TAG_2, "im server quit error. errCode = " + errorCode);
            }
        });
    }

    private void signalQuit(final String roomId, final RongRTCResultUICallBack callback) {
    }

    /**
     * Leaves the media server and reports the result. The callback may be null, as it is when
     * quitRoom has already reported an IM failure.
     */
    private void mediaQuit(final String roomId, final RongRTCResultUICallBack callback) {
        RongMediaSignalClient.getInstance().quit(roomId, new QuitCallback() {
            @Override
            public void onSuccess() {
                FinLog.i(TAG_2, "media server quit rongRTCRoom success, roomId = " + roomId);
                ReportUtil.appRes(ReportUtil.TAG.LEAVEROOM, roomId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                FinLog.e(TAG_2, "media server quit rongRTCRoom error, errorCode = " + errorCode);
                ReportUtil.appError(ReportUtil.TAG.LEAVEROOM, errorCode, "roomId", roomId);

                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Non-null while a live subscription is active. It guards against a second subscribe and lets
     * the track-added callbacks deliver live streams when no room exists; unsubscribeLiveAVStream
     * clears it.
     */
    private JoinLiveUICallBack joinLiveUICallBack;

    /**
     * Watches a live stream without joining a room. The pub/sub client is keyed by the persistent
     * client id instead of a user id, and mRoomConfig becomes a LIVE config with the given live
     * type. A null liveType fails with a parameter error before any state changes.
     */
    public void subscribeLiveAVStream(String liveUrl, RongRTCRoomConfig.LiveType liveType, final JoinLiveUICallBack callBack) {
        if (liveType == null) {
            FinLog.e(TAG_2, "liveType can not be null!");
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveType is null!");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        // A second subscribe while one is active fails with RongRTCCodeJoinRepeatedRoom, and the
        // first subscription keeps its callback.
        if (joinLiveUICallBack != null) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
            callBack.onFailed(RTCErrorCode.RongRTCCodeJoinRepeatedRoom);
            return;
        }
        RongRTCLocalSourceManager.getInstance().init(context, mCenterConfig);
        RongRTCLocalSourceManager.getInstance().getMediaStream();
        // getClientId creates the id once and then reuses it across launches, so live pulls from
        // this device share one client id.
        RongRTCPubSubClient.getInstance().init(getClientId());
        mRoomConfig = new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE).setLiveType(liveType).build();
        // Stored before subscribing so that track-added events can be routed to this callback.
        joinLiveUICallBack = callBack;
        RongRTCPubSubClient.getInstance().subscribeLiveResources(liveUrl, callBack);
    }

    /**
     * Clears the live callback first, so later track events are no longer delivered as live
     * streams. It then asks the media server to leave the live stream asynchronously and posts
     * releaseAll without waiting for the answer.
     */
    protected void unsubscribeLiveAVStream(String liveUrl, final RongRTCResultUICallBack callBack) {
        joinLiveUICallBack = null;
        RongMediaSignalClient.getInstance().quitLive(liveUrl, new QuitCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code", 0);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, errorCode);
                if (callBack != null) {
                    callBack.onFailed(errorCode);
                }
            }
        });
        releaseAll();
    }

    /**
     * Tears the whole session down inside a runnable on the main thread, so it runs after work
     * already queued there and its caller returns before teardown. It resets shared static flags
     * (custom rate and fps, camera id -1), unmutes the microphone, detaches the capture listeners,
     * releases and nulls the local user and room, releases the pub/sub, local-source and view
     * managers, and detaches the room action listener. The null checks mean repeated calls skip
     * releasing objects already gone.
     */
    public void releaseAll() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FinLog.i(TAG_2, "releaseAll() start");
                RongRtcStatMagr.instance.release();
                mPaddingMsg.clear();
                RongRTCUtils.customRate = false;
                version2UserIDs.clear();
                RongRTCUtils.customFPS = false;
                RongRtcAudioRecord.setMicrophoneMute(false);
                RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(null);
                RongRTCCapture.getInstance().setLocalVideoFrameListener(true, null);
                RongRTCCapture.getInstance().setRemoteAudioPCMBufferListener(null);
                // Posts a further runnable, so isInRoom becomes false only after this teardown
                // runnable finishes.
                setInRoom(false);
                MediaServerRTCManager.getInstance().clearTask();
                if (localUser != null) {
                    localUser.release();
                    localUser = null;
                }
                if (rongRTCRoom != null) {
                    rongRTCRoom.release();
                    rongRTCRoom = null;
                }
                RongRTCCapture.getInstance().stopCameraCapture();
                RongRTCPubSubClient.getInstance().release();
                RongRTCLocalSourceManager.getInstance().release();
                RongRTCLocalSourceManager.getInstance().unInit();
                RongRTCVideoViewManager.getInstance().release();
                roomId = null;
                // Stops IM room user lists from reaching diffUsers once the session is gone.
                IMLibRTCClient.setRtcRoomActionListener(null);
                RongRTCUtils.cameraId = -1;
                FinLog.i(TAG_2, "releaseAll() end");
            }
        });
    }

    static {
        // Runs once when the class is initialised, before getInstance can return. A caught
        // exception is logged and rethrown as a RuntimeException, which fails class
        // initialisation.
        try {
            System.loadLibrary("_RongRTC_so");
            FinLog.d(TAG_2, "'lib_RongRTC_so.so' loaded!");
        } catch (Exception e) {
            FinLog.e(TAG_2, e.getMessage());
            throw new RuntimeException("load 'lib_RongRTC_so.so' failed!!");
        }
    }

    /**
     * Keeps one EGL listener and replaces it with the new one; null is accepted and simply clears
     * it.
     */
    public void registerEglEventsListener(RongRTCEglEventListener eventsListener) {
        if (this.mEglListener != eventsListener) {
            this.mEglListener = eventsListener;
        }
    }

    /**
     * Clears the slot only when it holds this same object, so unregistering a stale listener
     * leaves the current one in place.
     */
    public void unRegisterEglEventListener(RongRTCEglEventListener eventsListener) {
        if (mEglListener == eventsListener) {
            mEglListener = null;
        }
    }


    /**
     * One events listener slot; registering replaces the previous listener. Null is rejected with
     * a RuntimeException instead of clearing the slot.
     */
    public void registerEventsListener(RongRTCEventsListener eventsListener) {
        if (eventsListener == null) {
            throw new RuntimeException("registerEventsListener can't be null !");
        }
        if (this.mEventsListener != eventsListener) {
            this.mEventsListener = eventsListener;
        }
    }

    /**
     * Null is rejected; a listener other than the registered one is ignored.
     */
    public void unRegisterEventListener(RongRTCEventsListener eventsListener) {
        if (eventsListener == null) {
            throw new RuntimeException("unRegisterEventListener can't be null !");
        }
        if (mEventsListener == eventsListener) {
            mEventsListener = null;
        }
    }

    /**
     * Returns a new view on every call; the view is not tracked here.
     */
    public RongRTCVideoView createVideoView(Context context) {
        FinLog.v(TAG_2, "createVideoView");
        return new RongRTCVideoView(context);
    }

    /**
     * Created lazily on the first call and then reused: later arguments are ignored. For example,
     * a first call with (48000, 2) followed by (16000, 1) still returns the 48000 Hz, two-channel
     * sender. releaseAll does not reset it.
     */
    public RongRTCAudioSender createAudioSender(int sampleRate, int channel) {
        if (rongRTCAudioSender == null) {
            rongRTCAudioSender = new RongRTCAudioSender(sampleRate, channel);
        }
        return rongRTCAudioSender;
    }

    public RongRTCAudioSender getAudioSender() {
        return rongRTCAudioSender;
    }

    @Deprecated
    public void changeVideoSize(RongRTCVideoProfile videoProfile) {
        // Tries to match the profile's width and height first; if that gives RESOLUTION_INVALID,
        // it looks the resolution up by the profile's label.
        RongRTCVideoResolution videoResolution = RongRTCVideoResolution.parseVideoResolution(videoProfile.getVideoWidth(), videoProfile.getVideoHeight());
        if (videoResolution == RongRTCVideoResolution.RESOLUTION_INVALID) {
            videoResolution = RongRTCVideoResolution.getVideoResolution(videoProfile.getLabel());
        }
        RongRTCVideoFps videoFps = RongRTCVideoFps.parseVideoFps(videoProfile.getVideoFps());
        changeVideoSize(videoResolution,videoFps);
    }

    /**
     * Applies the change only when both arguments are non-null and the width, height or fps
     * differs from the current config. For example, with 640x480 at 15 fps, asking for the same
     * values just logs, while 1280x720 at 15 fps is applied. Capture is then reformatted from the
     * stored values, the tiny track is rebuilt, and the media server is told only while in a room.
     */
    public void changeVideoSize(RongRTCVideoResolution videoResolution, RongRTCVideoFps videoFps) {
        if ((videoResolution != null && videoFps!=null) && (videoResolution.getWidth() != mCenterConfig.getVideoWidth() ||
                videoResolution.getHeight() != mCenterConfig.getVideoHeight()||videoFps!=mCenterConfig.getVideoFps())) {
            mCenterConfig.getLocalConfig().setVideoResolution(videoResolution);
            mCenterConfig.getLocalConfig().setVideoFps(videoFps);
            RongRTCLocalSourceManager.getInstance().changeCaptureFormat(mCenterConfig.getVideoResolution().getHeight(),mCenterConfig.getVideoResolution().getWidth(),mCenterConfig.getVideoFps().getFps());
            RongRTCLocalSourceManager.getInstance().changeTinyVideoTrack();
            if (rongRTCRoom!=null){
                RongMediaSignalClient.getInstance().onResolutionChanged(rongRTCRoom.getRoomId());
            }
        } else {
            FinLog.e(TAG_2, "videoProfile is null or is the same with previous settings");
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Last IM connection status seen; joinRoom requires it to be CONNECTED.
     */
    private RongIMClient.ConnectionStatusListener.ConnectionStatus IMStatus;
    /**
     * Forwards the status to the media signal client before recording it here.
     */
    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status){
        RongMediaSignalClient.getInstance().onIMConnectChanged(status);
        IMStatus = status;
    }
    /**
     * Reposts to the main thread so that message handling is serialised with the other handler
     * work that changes the room.
     */
    public void onReceivedMessage(final Message message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleRTCMessage(message);
            }
        });
    }

    /**
     * Only onJoined acts: it reposts the server's user list to diffUsers on the main thread. The
     * listener is installed after a successful join and removed in releaseAll.
     */
    private IMLibRTCClient.RTCRoomActionListener roomActionListener = new IMLibRTCClient.RTCRoomActionListener() {
        @Override
        public void onJoining(String roomId) {

        }

        @Override
        public void onJoined(final String roomId, final List<RTCUser> userList) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    diffUsers(roomId, userList);
                }
            });
        }

        @Override
        public void onExited(String roomId) {

        }

        @Override
        public void onError(String roomId, RongIMClient.ErrorCode errorCode) {

        }
    };

    /**
     * Reconciles the server's user list with the room's remote users, and does nothing outside a
     * room or for another room id. A null list means every known user left. Otherwise: known users
     * missing from the list leave, users in both get their streams diffed, and listed users not
     * yet known, apart from the local user, are added. Departures fire before additions. For
     * example, with old {A, B} and list {B, C, self}: A leaves, B is diffed, C is added and self
     * is skipped.
     */
    public void diffUsers(String roomId, List<RTCUser> userList) {
        if (rongRTCRoom != null) {
            if (!rongRTCRoom.getRoomId().equals(roomId)) {
                return;
            }
            Map<String, RongRTCRemoteUser> oldUsers = rongRTCRoom.getRemoteUsers();
            if (userList == null && oldUsers == null) {
                return;
            }
            ArrayList<RongRTCRemoteUser> userLefts = new ArrayList<>();
            if (userList == null && oldUsers != null) {
                userLefts.addAll(oldUsers.values());

                onUserLeft(userLefts);
                return;
            }

            if (oldUsers != null) {
                for (RongRTCRemoteUser rongRTCRemoteUser : oldUsers.values()) {
                    boolean left = true;
                    for (RTCUser user : userList) {
                        if (user.getUid().equals(rongRTCRemoteUser.getUserId())) {
                            left = false;
                            break;
                        }
                    }
                    if (left) {
                        userLefts.add(rongRTCRemoteUser);
                    }
                }
            }
            ArrayList<RongRTCRemoteUser> newUsers = new ArrayList<>();
            RongRTCRemoteUser oldUser = null;
            for (RTCUser user : userList) {
                String data = null;
                if (user.getData() != null) {
                    // Stream URIs come from the "uris" entry of the user's data; missing data
                    // passes null to the parser.
                    data = (String) user.getData().get("uris");
                }
                RongRTCRemoteUser remoteUser = RongRTCRemoteUser.parseRemoteUsers(user.getUid(), data);
                // For a known user, the parsed object only supplies new stream info; the existing
                // remote user object is kept and updated, so references held by listeners stay
                // valid.
                if (oldUsers != null && oldUsers.containsKey(remoteUser.getUserId())) {
                    oldUser = oldUsers.get(remoteUser.getUserId());
                    List<RongRTCAVInputStream> newStreams = remoteUser.getRemoteAVStreams();
                    List<RongRTCAVInputStream> oldStreams = oldUser.getRemoteAVStreams();
                    // gen new Stream
                    differStream(oldUser, newStreams, oldStreams);
                    continue;
                }
                // Skips the local user, who also appears in the server's list.
                if (!remoteUser.getUserId().equals(getUserId())) {
                    newUsers.add(remoteUser);
                }
            }

            // 触发回调
            onUserLeft(userLefts);
            onAddNewUser(newUsers);
        }
    }

    /**
     * Adds each user to the room, reports its streams, and fires a publish event with them. It
     * returns early outside a room or when the list is null or empty.
     */
    private void onAddNewUser(ArrayList<RongRTCRemoteUser> newUsers) {
        if (rongRTCRoom == null || isNullOrEmpty(newUsers)) {
            return;
        }
        for (RongRTCRemoteUser remoteUser : newUsers) {
            rongRTCRoom.addRemoteUser(remoteUser);
            ReportUtil.reportRemoteUserResource(true, roomId, remoteUser.getUserId(),remoteUser.getRemoteAVStreams());
            if (mEventsListener != null) {
                mEventsListener.onRemoteUserPublishResource(remoteUser, remoteUser.getRemoteAVStreams());
            }
        }
    }

    /**
     * For each departed user: remove it from the room, report it, notify the listener before
     * release so the listener still sees its data, then release it and tell the pub/sub client.
     * This happens once per user.
     */
    private void onUserLeft(List<RongRTCRemoteUser> userLefts) {
        if (rongRTCRoom == null || isNullOrEmpty(userLefts)) {
            return;
        }

        for (RongRTCRemoteUser remoteUser : userLefts) {
            rongRTCRoom.removeRemoteUser(remoteUser.getUserId());
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", remoteUser.getUserId());
            if (mEventsListener != null) {
                mEventsListener.onUserLeft(remoteUser);
            }
            remoteUser.release();
            RongRTCPubSubClient.getInstance().userLeft();
        }
    }

    /**
     * Three cases. If there are no new streams, everything is reported unpublished and cleared. If
     * there are no old streams, everything is added and reported published. Otherwise streams
     * present in both lists are compared field by field, and old streams missing from the new list
     * are removed and reported unpublished. New streams that are not in the old list are skipped
     * here.
     */
    private void differStream(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> newStreams, List<RongRTCAVInputStream> oldStreams) {
        if (isNullOrEmpty(newStreams)) {
            ReportUtil.reportRemoteUserResource(false, roomId, remoteUser.getUserId(), oldStreams);
            if (mEventsListener != null) {
                mEventsListener.onRemoteUserUnpublishResource(remoteUser, oldStreams);
            }
            remoteUser.clearAVInputStreams();
        } else if (isNullOrEmpty(oldStreams)) {
            for (RongRTCAVInputStream stream : newStreams) {
                remoteUser.addAVStream(stream);
            }
            ReportUtil.reportRemoteUserResource(true, roomId, remoteUser.getUserId(), newStreams);
            if (mEventsListener != null) {
                mEventsListener.onRemoteUserPublishResource(remoteUser, newStreams);
            }
        } else {

            RongRTCAVInputStream oldStream = null;
            boolean needResetSubscribe = false;
            for (RongRTCAVInputStream stream : newStreams) {
                // Matching uses the stream's equals, as do contains and removeAVStream below, so
                // streams match by whatever that method compares rather than by tag.
                int indexOf = oldStreams.indexOf(stream);
                if (indexOf < 0) {
                    continue;
                }
                oldStream = oldStreams.get(indexOf);
                // A state change updates the old stream in place. Audio fires a mute event that is
                // true when the state is not NORMAL; video fires an enabled event that is true
                // when the state is NORMAL.
                if (stream.getResourceState() != oldStream.getResourceState()) {
                    oldStream.setResourceState(stream.getResourceState());
                    ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", oldStream.toString());
                    if(mEventsListener!=null){
                        if (oldStream.getMediaType().equals(MediaType.AUDIO)) {
                            mEventsListener.onRemoteUserAudioStreamMute(remoteUser, oldStream, !oldStream.getResourceState().equals(ResourceState.NORMAL));
                        } else if (oldStream.getMediaType().equals(MediaType.VIDEO)) {
                            mEventsListener.onRemoteUserVideoStreamEnabled(remoteUser, oldStream, oldStream.getResourceState().equals(ResourceState.NORMAL));
                        }
                    }
                }
                // A changed media URL is copied into the old stream and marks it for
                // resubscription.
                if (!TextUtils.equals(stream.getMediaUrl(), oldStream.getMediaUrl())) {
                    oldStream.setMediaUrl(stream.getMediaUrl());
                    needResetSubscribe = true;
                }
            }

            // 触发 重新订阅.
            if (needResetSubscribe) {
                // Resubscribes once after the loop, with the full old list, however many URLs
                // changed.
                remoteUser.subscribeAVStream(oldStreams, null);
            }
            List<RongRTCAVInputStream> unPublishResource = new ArrayList<>();
            // Collects old streams that the new list no longer has, removes them from the user,
            // and reports them in one unpublish event.
            for (RongRTCAVInputStream stream : oldStreams) {
                if (!newStreams.contains(stream)) {
                    unPublishResource.add(stream);
                    remoteUser.removeAVStream(stream);
                }
            }
            if (!unPublishResource.isEmpty()) {
                ReportUtil.reportRemoteUserResource(false, roomId, remoteUser.getUserId(), unPublishResource);
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserUnpublishResource(remoteUser, unPublishResource);
                }
            }
        }
    }

    /**
     * Treats null and empty the same, so callers need not check for null first.
     */
    private boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }


    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Dispatches one room message by its content type. It runs on the main thread, from
     * onReceivedMessage or handlePaddingMsg. When there is no room yet, or the message targets
     * another room, it buffers the message in mPaddingMsg instead of handling it.
     */
    private void handleRTCMessage(Message message) {
        MessageContent messageContent = message.getContent();
        RongRTCRoom rongRTCRoom = CenterManager.getInstance().getRongRTCRoom();
        String senderId = message.getSenderUserId();
        if (rongRTCRoom == null) {
            // Buffered for replay after the join succeeds.
            mPaddingMsg.addLast(message);
            FinLog.e(TAG_2, "handleRTCMessage rongRTCRoom is Null drop msg" + message);
            return;
        }
        String targetId = message.getTargetId();
        if (!targetId.equals(rongRTCRoom.getRoomId())) {
            // Buffered too; handlePaddingMsg later discards those that still do not match the
            // joined room.
            mPaddingMsg.addLast(message);
            FinLog.e(TAG_2, "handleRTCMessage targetId invalid drop msg" + message);
            return;
        }

        // There are three paths. For a known sender with an already subscribed stream of the same
        // type and tag, everything is unsubscribed and then merged. For a known sender with at
        // least one new type and tag, streams are created and announced. For an unknown sender,
        // the user and all its streams are created. A null resource list is logged and ignored.
        if (messageContent instanceof PublishResourceMessage) {
            FinLog.d(TAG_2, "PublishResourceMessage ");
            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(senderId);

            final PublishResourceMessage publishResourceMessage = (PublishResourceMessage) messageContent;
            final List<MediaResourceInfo> publishResourceList = publishResourceMessage.getPublishResource();
            if (publishResourceList == null) {
                FinLog.e(TAG_2, "publishResourceList is null !");
                return;
            }
            FinLog.i(TAG_2, "remote publish resource info: " + publishResourceList);
            if (remoteUser != null) {
                final RongRTCRemoteUser finalRemoteUser = remoteUser;
                // Picks the existing streams that match a published type and tag and are currently
                // SUBSCRIBED, meaning the sender republished something this client is receiving.
                List<RongRTCAVInputStream> exceptionalStreams = filterExceptionalStreams(remoteUser, publishResourceList);
                if (exceptionalStreams != null&&exceptionalStreams.size()>0){
                    FinLog.i(TAG_2, "PublishResourceMessage have exceptionalStreams,first need unSubscribe");
                    // Unsubscribes every stream of the user, not only the matching ones, and
                    // merges the new list only after the unsubscribe succeeds. On failure it only
                    // logs, and the user's streams stay as they were.
                    RongRTCPubSubClient.getInstance().onUnSubscribeResources(remoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            List<RongRTCAVInputStream> avInputStreams = new ArrayList<>();
                            List<RongRTCAVInputStream> remoteAVStreams = finalRemoteUser.getRemoteAVStreams();
                            // Merges by media type and tag: a match is updated in place (id, URL,
                            // tag, state), and anything unmatched becomes a new stream. For
                            // example, with subscribed audio "t" and a message listing audio "t"
                            // and video "t", the audio is updated and the video is created, and
                            // both go into one publish event.
                            for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                                boolean isNew = true;
                                for (RongRTCAVInputStream inputStream : remoteAVStreams) {
                                    if (inputStream.getMediaType() == mediaResourceInfo.getMediaType() && mediaResourceInfo.getTag().equals(inputStream.getTag())) {
                                        isNew = false;
                                        inputStream.setMediaId(mediaResourceInfo.getStreamId());
                                        inputStream.setMediaType(mediaResourceInfo.getMediaType());
                                        inputStream.setMediaUrl(mediaResourceInfo.getUri());
                                        inputStream.setTag(mediaResourceInfo.getTag());
                                        inputStream.setResourceState(mediaResourceInfo.getResourceState());
                                        avInputStreams.add(inputStream);
                                    }
                                }
                                if(isNew){
                                    MediaType mediaType = mediaResourceInfo.getMediaType();
                                    RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(mediaResourceInfo.getStreamId(),
                                            mediaType,
                                            mediaResourceInfo.getUri(), mediaResourceInfo.getTag(), senderId, mediaResourceInfo.getResourceState());
                                    avInputStreams.add(avInputStream);
                                    finalRemoteUser.addAVStream(avInputStream);
                                    FinLog.i(TAG_2, "remote-user-" + finalRemoteUser.getUserId() + " publish: " + mediaResourceInfo);
                                }
                            }

                            // Removes existing streams that the message no longer lists, matched
                            // again by type and tag.
                            for(RongRTCAVInputStream stream : remoteAVStreams) {
                                boolean remove = true;
                                for(MediaResourceInfo info : publishResourceList) {
                                    if(stream.getMediaType() == info.getMediaType() && TextUtils.equals(stream.getTag(),info.getTag())) {
                                        remove = false;
                                        break;
                                    }
                                }
                                if(remove) {
                                    remoteAVStreams.remove(stream);
                                }
                            }
                            FinLog.v(TAG_2, "PublishResourceMessage unsubscribeAVStream onSuccess eventsListener = " + mEventsListener);

                            ReportUtil.reportRemoteUserResource(true, roomId, finalRemoteUser.getUserId(), avInputStreams);
                            if (mEventsListener != null) {
                                mEventsListener.onRemoteUserPublishResource(finalRemoteUser, avInputStreams);
                            }
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode errorCode) {
                            FinLog.e(TAG_2, "PublishResourceMessage unsubscribeAVStream failed");
                        }
                    });

                }else if (needNotifyPublishResource(remoteUser, publishResourceList)) {
                    List<RongRTCAVInputStream> avInputStreams = new ArrayList<>();
                    for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                        MediaType mediaType = mediaResourceInfo.getMediaType();
                        RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(mediaResourceInfo.getStreamId(),
                                mediaType,
                                mediaResourceInfo.getUri(), mediaResourceInfo.getTag(), message.getSenderUserId(), mediaResourceInfo.getResourceState());
                        avInputStreams.add(avInputStream);
                        remoteUser.addAVStream(avInputStream);
                    }
                    FinLog.v(TAG_2, "PublishResourceMessage need notify,  eventsListener = " + mEventsListener);
                    ReportUtil.reportRemoteUserResource(true, roomId, remoteUser.getUserId(), avInputStreams);
                    if (mEventsListener != null) {
                        mEventsListener.onRemoteUserPublishResource(remoteUser, avInputStreams);
                    }
                }else{
                    // Every listed type and tag already exists and none of them is subscribed, so
                    // nothing is announced.
                    RLog.e(TAG_2,"PublishResourceMessage no need notifyPublishResource");
                }
            } else {
                // An unknown sender becomes a remote user with an empty second argument, and it is
                // added to the room before its streams are attached.
                remoteUser = new RongRTCRemoteUser(senderId, "");
                rongRTCRoom.addRemoteUser(remoteUser);
                List<RongRTCAVInputStream> avInputStreams = new ArrayList<>();
                for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                    MediaType mediaType = mediaResourceInfo.getMediaType();
                    RongRTCAVInputStream avInputStream = new RongRTCAVInputStream(mediaResourceInfo.getStreamId(),
                            mediaType,
                            mediaResourceInfo.getUri(), mediaResourceInfo.getTag(), message.getSenderUserId(), mediaResourceInfo.getResourceState());
                    remoteUser.addAVStream(avInputStream);
                    avInputStreams.add(avInputStream);
                }
                FinLog.d(TAG_2, "PublishResourceMessage  onSuccess eventsListener2 = " + mEventsListener);

                ReportUtil.reportRemoteUserResource(true, roomId, remoteUser.getUserId(), avInputStreams);
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserPublishResource(remoteUser, avInputStreams);
                }
            }

        } else if (messageContent instanceof RoomUserStateMessage) {
            RoomUserStateMessage roomUserStateMessage = (RoomUserStateMessage) messageContent;
            List<UserState> userStateList = roomUserStateMessage.getUserStates();
            FinLog.d(TAG_2, "RoomUserStateMessage userStateList.size() = " + (userStateList == null ? 0 : userStateList.size()));
            if (userStateList != null) {
                for (UserState userState : userStateList) {
                    FinLog.i(TAG_2, "state :" + userState.getState() + " ,userId = " + userState.getUserId());
                    UserState.State state = userState.getState();
                    switch (state) {
                        case JOIN: {
                            // Reuses a known user or creates and adds one; the joined event fires
                            // in both cases.
                            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(userState.getUserId());
                            if (remoteUser == null) {
                                remoteUser = new RongRTCRemoteUser(userState.getUserId(), "");
                                rongRTCRoom.addRemoteUser(remoteUser);
                            }
                            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERJOINED, "uid", remoteUser);
                            if (mEventsListener != null) {
                                mEventsListener.onUserJoined(remoteUser);
                            }
                        }
                        break;
                        case LEFT: {
                            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(senderId);
                            if (remoteUser != null) {
                                // Reports the user's streams as unsubscribed to statistics before
                                // removing the user, then notifies, releases it and tells the
                                // pub/sub client.
                                RongRtcStatMagr.instance.reportUnSubscribe(remoteUser.getRemoteAVStreams());
                                rongRTCRoom.removeRemoteUser(remoteUser.getUserId());
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", remoteUser.getUserId());
                                if (mEventsListener != null) {
                                    mEventsListener.onUserLeft(remoteUser);
                                }
                                remoteUser.release();
                                RongRTCPubSubClient.getInstance().userLeft();
                            } else {
                                // An unknown sender still produces a left event, carrying a
                                // placeholder user built from the sender id.
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", senderId);
                                if (mEventsListener != null) {
                                    mEventsListener.onUserLeft(new RongRTCRemoteUser(senderId, null));
                                }
                            }
                        }
                        break;
                        case OFFLINE: {
                            // Same teardown as LEFT but fires onUserOffline; an unknown sender is
                            // ignored without an event.
                            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(senderId);
                            if (remoteUser != null) {
                                RongRtcStatMagr.instance.reportUnSubscribe(remoteUser.getRemoteAVStreams());
                                rongRTCRoom.removeRemoteUser(remoteUser.getUserId());
                                ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSEROFFLINE, "uid", remoteUser.getUserId());
                                if (mEventsListener != null) {
                                    mEventsListener.onUserOffline(remoteUser);
                                }
                                remoteUser.release();
                                RongRTCPubSubClient.getInstance().userLeft();
                            }

                        }
                        break;
                    }
                }
            }
        } else if (messageContent instanceof ModifyResourceMessage) {
            // Ignored for an unknown sender. Entries with an empty URI are skipped. Each matched
            // stream takes the new state and fires the same mute or enabled event that
            // differStream uses.
            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(senderId);
            if (remoteUser == null) {
                return;
            }

            ModifyResourceMessage modifyResourceMessage = (ModifyResourceMessage) messageContent;
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", modifyResourceMessage.toString());
            if (modifyResourceMessage.getModifyResource() != null) {
                for (MediaResourceInfo mediaResourceInfo : modifyResourceMessage.getModifyResource()) {
                    if (!TextUtils.isEmpty(mediaResourceInfo.getUri())) {
                        RongRTCAVInputStream rongRTCAVInputStream = remoteUser.getInputStream(mediaResourceInfo);
                        if (rongRTCAVInputStream != null) {
                            rongRTCAVInputStream.setResourceState(mediaResourceInfo.getResourceState());

                            if (mEventsListener != null) {
                                if (rongRTCAVInputStream.getMediaType().equals(MediaType.AUDIO)) {
                                    FinLog.i(TAG_2, "onRemoteUserAudioStreamMute " + rongRTCAVInputStream.getResourceState());
                                    mEventsListener.onRemoteUserAudioStreamMute(remoteUser, rongRTCAVInputStream, !rongRTCAVInputStream.getResourceState().equals(ResourceState.NORMAL));
                                } else if (rongRTCAVInputStream.getMediaType().equals(MediaType.VIDEO)) {
                                    FinLog.i(TAG_2, "onRemoteUserVideoStreamEnabled " + rongRTCAVInputStream.getResourceState());
                                    mEventsListener.onRemoteUserVideoStreamEnabled(remoteUser, rongRTCAVInputStream, rongRTCAVInputStream.getResourceState().equals(ResourceState.NORMAL));
                                }
                            }
                        }
                    }

                }
            }

        } else if (messageContent instanceof UnPublishResourceMessage) {
            // Removes each listed stream that the sender has. Reporting, the unpublish event and
            // the unsubscribe run only when a listener is registered and at least one stream
            // matched; with no listener, the streams are removed without being unsubscribed.
            RongRTCRemoteUser remoteUser = rongRTCRoom.getRemoteUser(senderId);
            if (remoteUser == null) {
                return;
            }

            UnPublishResourceMessage unPublishResourceMessage = (UnPublishResourceMessage) messageContent;
            FinLog.i(TAG_2, "UnPublishResourceMessage " + messageContent);
            List<RongRTCAVInputStream> unPublishResource = new ArrayList<>();
            if (unPublishResourceMessage.getUnPublishResource() != null) {
                RongRTCAVInputStream rongRTCAVInputStream;
                for (MediaResourceInfo mediaResourceInfo : unPublishResourceMessage.getUnPublishResource()) {
                    rongRTCAVInputStream = remoteUser.getInputStream(mediaResourceInfo);
                    if (rongRTCAVInputStream != null) {
                        unPublishResource.add(rongRTCAVInputStream);
                        remoteUser.removeAVStream(rongRTCAVInputStream);
                    }
                }
            }
            if (mEventsListener != null && unPublishResource.size() > 0) {
                ReportUtil.reportRemoteUserResource(false, roomId, remoteUser.getUserId(), unPublishResource);
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserUnpublishResource(remoteUser, unPublishResource);
                }

                // The unsubscribe result is only logged, since the streams are already gone from
                // the user.
                RongRTCPubSubClient.getInstance().onUnSubscribeResources(unPublishResource, new RongRTCResultUICallBack() {
                    @Override
                    public void onUiSuccess() {
                        FinLog.v(TAG_2, "unSubscribeResouce onUiSuccess()");
                    }

                    @Override
                    public void onUiFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG_2, "unSubscribeResouce onUiFailed() errorCode: " + errorCode);
                    }
                });

            }else{
                FinLog.i(TAG_2, "unPublishResource size is 0,no need notify.");
            }

        } else if (messageContent instanceof KickMessage) {
            // A kick from the server runs the same path as onKickedOffline: notify, stop pinging,
            // release.
            ReportUtil.libStatus(ReportUtil.TAG.KICKEDFROMSERVER, "desc", "kicked from server");
            onKickedOffline();
        }else {
            // 未知消息
            FinLog.i(TAG_2, "handleRTCMessage()->unKnownMessage " + message);
            // Content types not handled above are passed through to the listener unchanged.
            if (mEventsListener != null) {
                mEventsListener.onReceiveMessage(message);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the inputs are null or empty. A stream is added once
     * for each resource that matches it, so two resources with the same type and tag add it twice.
     */
    private List<RongRTCAVInputStream> filterExceptionalStreams(RongRTCRemoteUser remoteUser, List<MediaResourceInfo> publishResourceList) {
        List<RongRTCAVInputStream> exceptionalStreams = new ArrayList<>();
        if (remoteUser != null && publishResourceList != null && publishResourceList.size() > 0) {
            List<RongRTCAVInputStream> remoteStreams = remoteUser.getRemoteAVStreams();
            if (remoteStreams != null) {
                final List<MediaResourceInfo> resourceInfos = publishResourceList;
                for (MediaResourceInfo mediaResourceInfo : resourceInfos) {
                    for (RongRTCAVInputStream rongRTCAVInputStream : remoteStreams) {
                        if (mediaResourceInfo.getMediaType().equals(rongRTCAVInputStream.getMediaType()) && mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag()) && rongRTCAVInputStream.getAVInputStreamState() == RongRTCAVInputStreamState.SUBSCRIBED) {
                            exceptionalStreams.add(rongRTCAVInputStream);
                        }
                    }
                }
            }
        }
        return exceptionalStreams;
    }

    /**
     * True when the user has a null stream list or any published resource lacks an existing stream
     * of the same type and tag. For example, with existing audio "t": [audio "t"] gives false, and
     * [audio "t", video "t"] gives true. A null or empty resource list gives false.
     */
    private boolean needNotifyPublishResource(RongRTCRemoteUser remoteUser, List<MediaResourceInfo> publishResourceList) {
        boolean need = false;
        if (remoteUser != null && publishResourceList != null && publishResourceList.size() > 0) {
            List<RongRTCAVInputStream> remoteStreams = remoteUser.getRemoteAVStreams();
            if (remoteStreams == null) {
                need = true;
            } else {
                final List<MediaResourceInfo> resourceInfos = publishResourceList;
                for (MediaResourceInfo mediaResourceInfo : resourceInfos) {
                    boolean contain = false;
                    for (RongRTCAVInputStream rongRTCAVInputStream : remoteStreams) {
                        if (mediaResourceInfo.getMediaType().equals(rongRTCAVInputStream.getMediaType()) && mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag())) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        need = true;
                        break;
                    }
                }
            }
        }
        return need;
    }

    /**
     * Sets a static URL on the media signal client, which affects every later media session.
     */
    public void setMediaServerUrl(String mediaServerUrl) {
        RongMediaSignalClient.setMediaServerUrl(mediaServerUrl);
    }

    /**
     * Reports the leave on the caller's thread. On the main thread it then fires onLeaveRoom
     * before releaseAll, which posts the actual teardown again.
     */
    public void onExceptionalQuit() {
        ReportUtil.libStatus(ReportUtil.TAG.EXCEPTIONALLEAVEROOM, "roomId", roomId);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mEventsListener != null) {
                        mEventsListener.onLeaveRoom();
                    }
                    FinLog.v(TAG_2, "onLeaveRoom");
                    releaseAll();
                }
            });
        }
    }

    /**
     * On the main thread: notify the listener, stop the IM signal ping, then post releaseAll.
     */
    public void onKickedOffline() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FinLog.i(TAG_2, "onKickedByServer");
                    if (mEventsListener != null) {
                        mEventsListener.onKickedByServer();
                    }
                    IMSignalWrapper.stopPing();
                    releaseAll();
                }
            });
        }
    }

    /**
     * In a room, the track goes to the room. With no room but an active live subscription, it is
     * wrapped as a live input stream, with the user id in both the first and last constructor
     * arguments, and delivered to the live callback. onVideoTrackAdd fires in both cases.
     */
    public void onVideoTrackAdd(final String userId, final String tag, final MediaType mediaType, final VideoTrack videoTrack) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rongRTCRoom != null) {
                        rongRTCRoom.addRemoteVideo(userId, tag, mediaType, videoTrack);
                    } else if (joinLiveUICallBack != null) {
                        RongRTCLiveAVInputStream rongRTCLiveAVInputStream = new RongRTCLiveAVInputStream(userId, MediaType.VIDEO, tag, userId);
                        rongRTCLiveAVInputStream.setRongRTCVideoTrack(videoTrack);
                        joinLiveUICallBack.onVideoStreamReceived(rongRTCLiveAVInputStream);
                    }
                    if (mEventsListener != null) {
                        mEventsListener.onVideoTrackAdd(userId, tag);
                    }
                }
            });
        }
    }

    /**
     * Only the live path is handled: the stream is created with AUDIO and then overwritten with
     * the given media type, and the AudioTrack argument is not attached to it. In a room, nothing
     * happens here.
     */
    public void onAudioTrackAdd(final String userId, final String tag, final MediaType mediaType, final AudioTrack videoTrack) {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (joinLiveUICallBack != null) {
                        RongRTCLiveAVInputStream rongRTCLiveAVInputStream = new RongRTCLiveAVInputStream(userId, MediaType.AUDIO, tag, userId);
                        rongRTCLiveAVInputStream.setMediaType(mediaType);
                        joinLiveUICallBack.onAudioStreamReceived(rongRTCLiveAVInputStream);
                    }

                }
            });
        }
    }

    /**
     * Reports on the caller's thread and notifies the listener on the main thread.
     */
    public void onFirstFrameDraw(final String userId, final String tag) {
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid", roomId, userId);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventsListener != null) {
                        mEventsListener.onFirstFrameDraw(userId, tag);
                    }
                }
            });
        }
    }

    public boolean isInRoom() {
        FinLog.d(TAG_2, "get isInRoom " + isInRoom);
        return isInRoom;
    }

    /**
     * The flag changes only when the posted runnable runs, after any earlier posts such as a
     * pending releaseAll.
     */
    public void setInRoom(final boolean inRoom) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FinLog.d(TAG_2, "set isInRoom " + isInRoom);
                isInRoom = inRoom;
            }
        });

    }

    /**
     * Returns -1 when the local source manager instance is null; otherwise it returns the
     * manager's own result.
     */
    public int startAudioRecording(String path) {
        return RongRTCLocalSourceManager.getInstance() != null ? RongRTCLocalSourceManager.getInstance().startAudioRecording(path) : -1;
    }

    public int stopAudioRecording() {
        return RongRTCLocalSourceManager.getInstance() != null ? RongRTCLocalSourceManager.getInstance().stopAudioRecording() : -1;
    }

    /**
     * Builds a total in kbps. The base is the configured max rate when it is positive; otherwise
     * the computed value fps multiplier × resolution max is added to it. Each local video stream
     * other than the default one adds its own multiplier × max, and tiny stream adds 120. For
     * example, a rate of 0, multiplier 1.0, max 1000, one extra stream worth 500 and tiny stream
     * give 1000 + 500 + 120 = 1620.
     */
    public int getTotalMaxBitRate() {
        int maxBitKbps = mCenterConfig.getMaxRate();
        if (mCenterConfig.getMaxRate() <= 0) {
            RongRTCVideoResolution resolution = mCenterConfig.getVideoResolution();
            RongRTCVideoFps videoFps = mCenterConfig.getVideoFps();
            maxBitKbps += (int) (videoFps.getMultiplier() * resolution.getMaxBitRate());
        }

        if (localUser != null) {
            List<RongRTCAVOutputStream> localAVStreams = localUser.getLocalAVStreams();
            for (RongRTCAVOutputStream stream : localAVStreams) {
                if (MediaType.VIDEO == stream.getMediaType() && stream != localUser.getDefaultVideoStream()) {
                    // The compound assignment narrows the product back to int, dropping any
                    // fraction.
                    maxBitKbps += (stream.getVideoFps().getMultiplier() * stream.getVideoResolution().getMaxBitRate());
                }
            }
        }

        if (mCenterConfig.isEnableTinyStream()) {
            maxBitKbps += 120;
        }
        return maxBitKbps;
    }

    /**
     * Mirrors getTotalMaxBitRate using the min rates. For example, a min rate of 0, multiplier
     * 1.0, min 200 and tiny stream with no extra streams give 200 + 120 = 320.
     */
    public int getTotalMinBitRate() {
        int minBitKbps = mCenterConfig.getMinRate();
        if (mCenterConfig.getMinRate() <= 0) {
            RongRTCVideoResolution resolution = mCenterConfig.getVideoResolution();
            RongRTCVideoFps videoFps = mCenterConfig.getVideoFps();
            minBitKbps += (int) (videoFps.getMultiplier() * resolution.getMinBitRate());
        }

        if (localUser != null) {
            List<RongRTCAVOutputStream> localAVStreams = localUser.getLocalAVStreams();
            for (RongRTCAVOutputStream stream : localAVStreams) {
                if (MediaType.VIDEO == stream.getMediaType() && stream != localUser.getDefaultVideoStream()) {
                    minBitKbps += (stream.getVideoFps().getMultiplier() * stream.getVideoResolution().getMinBitRate());
                }
            }
        }

        if (mCenterConfig.isEnableTinyStream()) {
            minBitKbps += 120;
        }
        return minBitKbps;
    }

    /**
     * Forwards to the static parser, so the registration outlives any room; null is rejected.
     */
    public void registerStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        if (statusReportListener == null) {
            throw new RuntimeException("registerStatusReportListener can't be null !");
        }
        StatusReportParser.registerStatusReportListener(statusReportListener);
    }

    public void unRegisterStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        if (statusReportListener == null) {
            throw new RuntimeException("unRegisterStatusReportListener can't be null !");
        }
        StatusReportParser.unRegisterStatusReportListener(statusReportListener);
    }

    /**
     * Skipped once the server config is set. The request is asynchronous: a non-empty JSON string
     * is parsed into the server config, which is cast to its adapter type; errors are only logged.
     * Exceptions thrown while starting the request are printed and swallowed.
     */
    private void doGetConfig() {
        if (mCenterConfig.isServerConfiged()) {
            return;
        }
        try {
            RLog.d(TAG_2, "getRTCConfig params: model-" + Build.MODEL + " osVersion-" + Build.VERSION.SDK_INT + " sdkVersion-" + "3.2.2.5");
            IMLibRTCClient.getInstance().getRTCConfig(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), System.currentTimeMillis(), "3.2.2.5", new IRongCallback.IRTCConfigCallback() {
                @Override
                public void onSuccess(String config, long version) {
                    Log.d(TAG_2, "getRTCConfig version : " + version + " , Config : " + config);
                    if (!TextUtils.isEmpty(config)) {
                        ((RongServerConfig.RongServerConfigAdapter) mCenterConfig.getServerConfig()).valueFromJson(config);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    FinLog.e(TAG_2, "getRTCConfig error :" + errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the id stored under "RongRTC_uuid", and if it is empty, generates a 22-character UUID
     * and stores it, so later calls and launches return the same id.
     */
    public String getClientId() {
        String uuid = RongRTCSessionManager.getInstance().getString("RongRTC_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID22.getUUID22();
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", uuid);
        }
        return uuid;
    }



    public RongIMClient.ConnectionStatusListener.ConnectionStatus getIMStatus() {
        return IMStatus;
    }

    // 保存原来本地流的副本.
    List<RongRTCAVOutputStream> oldLocalAvStreams = new ArrayList<>();
    /**
     * Snapshots the given streams into new objects holding six copied fields, so later changes to
     * the originals do not alter the snapshot. A null list leaves the previous snapshot in place,
     * while an empty list clears it.
     */
    public void changeOldLocalAvStreams(List<RongRTCAVOutputStream> oldLocalAvStreams) {
        if (oldLocalAvStreams == null) {
            return;
        }
        this.oldLocalAvStreams.clear();
        RongRTCAVOutputStream rongRTCAVOutputStream = null;
        for (int i = 0; i < oldLocalAvStreams.size(); i++) {
            rongRTCAVOutputStream = new RongRTCAVOutputStream();
            rongRTCAVOutputStream.setMediaId(oldLocalAvStreams.get(i).getMediaId());
            rongRTCAVOutputStream.setMediaType(oldLocalAvStreams.get(i).getMediaType());
            rongRTCAVOutputStream.setMediaUrl(oldLocalAvStreams.get(i).getMediaUrl());
            rongRTCAVOutputStream.setResourceState(oldLocalAvStreams.get(i).getResourceState());
            rongRTCAVOutputStream.setTag(oldLocalAvStreams.get(i).getTag());
            rongRTCAVOutputStream.setUserId(oldLocalAvStreams.get(i).getUserId());
            this.oldLocalAvStreams.add(rongRTCAVOutputStream);
        }
    }

    /**
     * Returns the internal list itself, so callers see the next snapshot and can change this one.
     */
    public List<RongRTCAVOutputStream> getOldLocalAvStreams() {
        return this.oldLocalAvStreams;
    }


    /**
     * Set by joinRoom before the join succeeds and nulled by releaseAll, so it can be non-null
     * while rongRTCRoom is still null.
     */
    public String getRoomId() {
        return roomId;
    }
}
