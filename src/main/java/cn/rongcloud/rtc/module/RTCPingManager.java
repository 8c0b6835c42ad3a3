/*
 * Keeps a periodic RTC heartbeat going for a main room and any other tracked rooms, and counts
 * heartbeat failures per room in a concurrent map. A timer sends one heartbeat for every tracked
 * room id each 10 seconds. Replies come back through a listener registered with the IM client,
 * which updates or resets that room's counters. Repeated failures make a non-main room get
 * reported and dropped, while the main room either triggers reconnect messages to the engine or,
 * without auto reconnect, stops pinging and reports an exceptional leave. diffUsers and
 * differStream reconcile a room's remote users and streams against a fresh user list and fire the
 * room's event listener for each change.
 */
package cn.rongcloud.rtc.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.engine.tools.IRoomIdChangeListener;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRTCHeartbeatListener;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements IRoomIdChangeListener, so changes to the set of rooms to ping arrive through
 * onNotify.
 */
public class RTCPingManager implements IRoomIdChangeListener{

    /**
     * Used only to query connectivity for the failure log line.
     */
    private Context mContext;
    private String mMainRoomId;
    /**
     * Chooses how main-room heartbeat failures are handled: the reconnect path when true, the
     * stop-after-four-failures path when false.
     */
    private boolean mEnableAutoReconnect;
    /**
     * Milliseconds between heartbeats, so 10,000 ms is 10 seconds; the first heartbeat is sent
     * with no delay.
     */
    private static final int PING_PERIOD = 10 * 1000;
    /**
     * Replaced on every startPing and set to null by stopPing.
     */
    private Timer pingTimer;
    private static final String TAG_2 = "RTCPingManager";

    /**
     * The key set is exactly the list of rooms pinged on each tick. Each value holds the last
     * error code and the count of failures since the last success. It is read by the timer task
     * and by the heartbeat callback, and rewritten by onNotify.
     */
    private Map<String, HeartbeatInfo> mRoomIdConcurrentHashMap = new ConcurrentHashMap();
    /**
     * Per-room counters; a fresh instance with zeros marks a healthy room.
     */
    private class HeartbeatInfo{
        private int pingErrorCode = 0;
        private int pingFailedCount = 0;

        public HeartbeatInfo(int pingErrorCode, int pingFailedCount) {
            this.pingErrorCode = pingErrorCode;
            this.pingFailedCount = pingFailedCount;
        }

        public int getPingErrorCode() {
            return pingErrorCode;
        }

        public int getPingFailedCount() {
            return pingFailedCount;
        }

        public void setPingErrorCode(int pingErrorCode) {
            this.pingErrorCode = pingErrorCode;
        }

        public void setPingFailedCount(int pingFailedCount) {
            this.pingFailedCount = pingFailedCount;
        }
    }

    /**
     * Pinging starts as soon as the manager is built, with only the main room tracked and its
     * counters at zero.
     */
    public RTCPingManager(String roomId, Context context, boolean enableAutoReconnect){
        this.mMainRoomId = roomId;
        this.mContext = context;
        this.mEnableAutoReconnect = enableAutoReconnect;

        mRoomIdConcurrentHashMap.clear();
        mRoomIdConcurrentHashMap.put(mMainRoomId, new HeartbeatInfo(0,0));

        startPing();
    }

    /**
     * These three fields are reused by the timer task on each tick to avoid allocating a log
     * buffer every time.
     */
    private StringBuffer stringBuffer_PING = new StringBuffer();
    private String[] roomIdArray = null;
    private int roomIdArrayCount = 0;
    /**
     * Any existing timer is cancelled and replaced, so a repeated call never leaves two tasks
     * pinging; a cancelled Timer cannot take new tasks, hence the new instance. The listener is
     * registered before scheduling because the first heartbeat goes out immediately.
     */
    private void startPing() {
        if (pingTimer == null) {
            pingTimer = new Timer();
        } else {
            pingTimer.cancel();
            pingTimer = new Timer();
        }

        setRTCHeartbeatListener(new IHeartbeatListener() {
            @Override
            public void onSuccess(String roomId) {
                // Both counters are read before clearHearbeatInfo resets them, because the
                // branches below decide on the state from before this success.
                int pingErrorCode = getPINGErrorCode(roomId);
                int pingFailedCount = getPingFailedCount(roomId);
                if (pingErrorCode != 0) {
                    FinLog.e(TAG_2, "sendRTCPing.Success :  mPingErrorCode : " + pingErrorCode + " , roomId :" + roomId + " , MainRoomId :" + mMainRoomId);
                } else
                    FinLog.v(TAG_2, "sendRTCPing.Success : " + roomId + " , MainRoomId :" + mMainRoomId);

                clearHearbeatInfo(roomId);

                // A non-main room with at least four failures whose last error was channel-invalid
                // or response-timeout is still dropped, even though this heartbeat succeeded. For
                // example, a count of 4 with RC_MSG_RESP_TIMEOUT leads to otherRoomConnectedError.
                // The main room recovering from either error posts message 8000 whatever its
                // count.
                if (pingFailedCount >= 4
                        && !TextUtils.equals(roomId, mMainRoomId)
                        && (pingErrorCode == IRongCoreEnum.CoreErrorCode.RC_NET_CHANNEL_INVALID.getValue()
                                || pingErrorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_RESP_TIMEOUT.getValue()
                        )) {
                    otherRoomConnectedError(roomId, pingErrorCode);
                } else if (TextUtils.equals(roomId, mMainRoomId)
                        && (pingErrorCode == IRongCoreEnum.CoreErrorCode.RC_NET_CHANNEL_INVALID.getValue()
                        || pingErrorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_RESP_TIMEOUT.getValue())) {
                    RTCEngineImpl.getInstance().sendMessage(8000, new Object[0]);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode, String roomID) {
                // The failure is recorded first, so the count read next already includes it; the
                // fourth failure in a row yields 4 and reaches the threshold.
                int pingErrorCode = errorCode.getValue();
                updateHeartbeatInfo(roomID, pingErrorCode);

                int pingFailedCount = getPingFailedCount(roomID);
                FinLog.e(TAG_2, "sendRTCPing() error =  " + pingErrorCode
                        + " , pingFailedCount :" + pingFailedCount
                        + " , netWorkAvailable = " + isNetWorkAvailable()
                        + " ,IM connectionStatus = " + RongCoreClient.getInstance().getCurrentConnectionStatus()
                        + " , roomID :" + roomID
                        + " , EnableAutoReconnect :" + mEnableAutoReconnect + " , MainRoomId ："+mMainRoomId
                );

                // A non-main room is reported and removed at four failures, after which
                // updateHeartbeatInfo ignores its replies because it is no longer in the map.
                if (pingFailedCount >= 4
                        && !TextUtils.equals(roomID, mMainRoomId)) {
                    otherRoomConnectedError(roomID, pingErrorCode);
                } else if (TextUtils.equals(roomID, mMainRoomId)) {
                    // With auto reconnect the failure count is not checked. Only when the IM
                    // connection is CONNECTED and the code is 40001 or no-matched-room are the
                    // counters reset and message 8101 posted. Otherwise the count keeps rising.
                    if (mEnableAutoReconnect) {
                        if (RongCoreClient.getInstance().getCurrentConnectionStatus() == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED
                                && (errorCode.getValue() == 40001 || errorCode.getValue() == RTCErrorCode.RongRTCCodeNoMatchedRoom.getValue())) {
                            clearHearbeatInfo(roomID);
                            RTCEngineImpl.getInstance().sendMessage(8101, new Object[0]);
                        }
                    } else {
                        // Without auto reconnect, the fourth failure in a row resets the counters,
                        // stops the timer, reports the exceptional leave and posts message 9001.
                        if (pingFailedCount >= 4) {
                            clearHearbeatInfo(roomID);
                            FinLog.e(TAG_2, "The number of heartbeats has arrived.");
                            stopPing();
                            ReportUtil.libError(ReportUtil.TAG.EXCEPTIONALLEAVEROOM, "roomId", mMainRoomId);
                            RTCEngineImpl.getInstance().sendMessage(9001,new Object[0]);
                        }
                    }
                }
            }
        });

        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The key set is snapshotted on every tick, so rooms added by onNotify or removed
                // by otherRoomConnectedError take effect on the next heartbeat.
                roomIdArray = mRoomIdConcurrentHashMap.keySet().toArray(new String[mRoomIdConcurrentHashMap.keySet().size()]);
                roomIdArrayCount = roomIdArray.length;
                if (roomIdArray == null || roomIdArrayCount == 0) {
                    FinLog.e(TAG_2, "Room number is empty.");
                } else {
                    // The buffer is cleared and rebuilt only for the debug log; rooms A and B give
                    // "[A, B]".
                    stringBuffer_PING.setLength(0);
                    stringBuffer_PING.append('[');
                    for (int i = 0; i < roomIdArrayCount; i++) {
                        stringBuffer_PING.append(roomIdArray[i]);
                        if (i != (roomIdArrayCount-1)) {
                            stringBuffer_PING.append(", ");
                        }
                    }
                    stringBuffer_PING.append(']');
                    FinLog.d(TAG_2, "sendRTCPing : " + stringBuffer_PING.toString());
                    // One call covers all tracked rooms; results come back per room through the
                    // listener set in startPing.
                    IMLibRTCClient.getInstance().SendRTCHeartbeat(roomIdArray);
                }
            }
        }, 0, PING_PERIOD);
    }
    /**
     * Reports the room, passes its id and last error to the engine as message 2078, and stops
     * tracking it so it is no longer pinged.
     */
    private void otherRoomConnectedError(String roomId, int pingErrorCode) {
        FinLog.v(TAG_2, "sendRTCPing.otherRoomConnectedError : " + roomId);
        ReportUtil.libError(ReportUtil.TAG.EXCEPTIONALLEAVEOTHERROOM, "roomId", roomId);
        RTCEngineImpl.getInstance().sendMessage(2078, roomId, pingErrorCode);
        if (mRoomIdConcurrentHashMap != null)
            mRoomIdConcurrentHashMap.remove(roomId);
    }

    /**
     * Rejoins the main room through the signal manager with the flag set to true. Success forwards
     * the returned users and extra parameters to the engine as message 8102. Failure raises
     * RECONNECT_ERROR on the engine and reports the core error code and message. Ping state is not
     * touched here.
     */
    public void reJoinRoom(RCRTCRoomType roomType) {
        ReportUtil.libTask(
                ReportUtil.TAG.REJOINROOM,
                "roomId|uid|roomType|liveType",
                mMainRoomId,
                RongCoreClient.getInstance().getCurrentUserId(),
                roomType.getRoomType(),
                roomType.getMediaType());
        SignalManager.getInstance().joinRoom(mMainRoomId, roomType, true, new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]>() {
            @Override
            public void onSuccess(List<RTCUser> rtcUsers, Object[] exarams) {
                ReportUtil.libRes(ReportUtil.TAG.REJOINROOM, "roomId|code", mMainRoomId, 0);
                RTCEngineImpl.getInstance().sendMessage(8102, rtcUsers, exarams);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                RTCEngineImpl.getInstance().engineError(RTCErrorCode.RECONNECT_ERROR);
                ReportUtil.libError(
                        ReportUtil.TAG.REJOINROOM,
                        2,
                        "roomId|code|desc",
                        mMainRoomId,
                        errorCode.getValue(),
                        errorCode.getMessage()
                );
            }
        });
    }

    /**
     * Used only for logging; returns false when there is no active network.
     */
    private boolean isNetWorkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }

        return false;
    }

    /**
     * Safe to call repeatedly, because the timer is nulled and a second call does nothing.
     * startPing would create a new timer.
     */
    public void stopPing() {
        if (pingTimer != null) {
            try {pingTimer.cancel();} catch (Exception exception){exception.printStackTrace();}
            pingTimer = null;
        }
    }

    /**
     * Must run on the engine thread, which checkIsOnEngineThread enforces. Compares the room's
     * current remote users with the user list just received: missing users leave, unknown users
     * join, and known users have their streams diffed.
     */
    public void diffUsers(RCRoomImpl room, List<RTCUser> users) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        List<RCRTCRemoteUser> oldRemoteUsers = room.getRemoteUsers();
        int newUserSize = RongRTCUtils.isEmpty(users) ? 0 : users.size();
        ReportUtil.libStatus(
                ReportUtil.TAG.DIFFDATA,
                "roomId|oldUsers|newUsers",
                room.getRoomId(),
                oldRemoteUsers.size()+1,
                newUserSize);
        // A null or empty list means every current remote user has left.
        if (newUserSize == 0) {
            onUserLeft(room, oldRemoteUsers);
            return;
        }

        // Matching is by user id. A user listed without data still counts as present here, even
        // though the loop below skips it.
        List<RCRTCRemoteUser> userLefts = new ArrayList<>();
        for (RCRTCRemoteUser oldUser : oldRemoteUsers) {
            boolean left = true;
            for (RTCUser rtcUser : users) {
                if (rtcUser.getUid().equals(oldUser.getUserId())) {
                    left = false;
                    break;
                }
            }
            if (left) {
                userLefts.add(oldUser);
            }
        }

        ArrayList<RCRTCRemoteUser> newUsers = new ArrayList<>();
        RCRTCRemoteUser oldUser = null;
        String localUserId = room.getLocalUser().getUserId();
        for (RTCUser rtcUser : users) {
            // Entries without data carry no stream information, so they can be neither added nor
            // diffed.
            if (rtcUser.getData() == null) {
                continue;
            }
            // The user's streams are parsed from the "uris" entry of its data map.
            RCRemoteUserImpl tmp = RCRemoteUserImpl.parseRemoteUsers(rtcUser.getUid(),
                    (String) rtcUser.getData().get("uris"));
            oldUser = room.getRemoteUser(rtcUser.getUid());
            // A known user gets a stream diff. An unknown user becomes new only when it is not the
            // local user, so the local user is never added as a remote one.
            if (oldUser != null) {
                differStream((RCRemoteUserImpl) oldUser,
                        tmp.getStreams(), oldUser.getStreams(),
                        room.getEventsListener());
            } else if (!TextUtils.equals(rtcUser.getUid(), localUserId)) {
                newUsers.add(tmp);
            }
        }
        // Departures are applied before arrivals.
        onUserLeft(room, userLefts);
        onAddNewUser(room, newUsers);
    }

    /**
     * Each user is added to the room before the publish callback, so the listener sees it already
     * in the room.
     */
    private void onAddNewUser(RCRoomImpl room, ArrayList<RCRTCRemoteUser> newUsers) {
        if (RongRTCUtils.isEmpty(newUsers)) {
            return;
        }

        for (RCRTCRemoteUser user : newUsers) {
            room.addRemoteUser(user);
            ReportUtil.reportRemoteUserResource(true, mMainRoomId, user.getUserId(), user.getStreams());
            if (room.getEventsListener() != null) {
                room.getEventsListener().onRemoteUserPublishResource(
                        user,
                        user.getStreams());
            }
        }
    }

    /**
     * Each user is removed from the room before onUserLeft fires.
     */
    private void onUserLeft(RCRoomImpl room, List<RCRTCRemoteUser> users) {
        if (RongRTCUtils.isEmpty(users)) {
            return;
        }

        for (RCRTCRemoteUser user : users) {
            room.removeRemoteUser(user.getUserId());
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", user.getUserId());
            if (room.getEventsListener() != null) {
                room.getEventsListener().onUserLeft(user);
            }
        }
    }

    /**
     * Streams are matched on tag plus media type. An empty new list unpublishes everything, and an
     * empty old list publishes everything. Otherwise unmatched new streams are added, matched
     * ones are updated in place, and old streams missing from the new list are unpublished.
     */
    private void differStream(RCRemoteUserImpl remoteUser,
                              List<RCRTCInputStream> streams,
                              List<RCRTCInputStream> oldStreams,
                              IRCRTCRoomEventsListener eventsListener) {
        int newStreamSize = RongRTCUtils.isEmpty(streams) ? 0 : streams.size();
        int oldStreamSize = RongRTCUtils.isEmpty(oldStreams) ? 0 : oldStreams.size();
        ReportUtil.libStatus(
                ReportUtil.TAG.DIFFSTREAM,
                "roomId|userId|oldStreams|newStreams",
                mMainRoomId,
                remoteUser.getUserId(),
                oldStreamSize,
                newStreamSize);
        // The listener is told about the old streams before clearStream empties them.
        if (RongRTCUtils.isEmpty(streams)) {
            ReportUtil.reportRemoteUserResource(false, mMainRoomId, remoteUser.getUserId(), oldStreams);
            if (eventsListener != null) {
                eventsListener.onRemoteUserUnpublishResource(
                        remoteUser,
                        oldStreams);
            }
            remoteUser.clearStream();
        } else if (RongRTCUtils.isEmpty(oldStreams)) {
            for (RCRTCInputStream stream : streams) {
                remoteUser.addStream(stream);
            }
            ReportUtil.reportRemoteUserResource(true, mMainRoomId, remoteUser.getUserId(), streams);
            if (eventsListener != null) {
                eventsListener.onRemoteUserPublishResource(
                        remoteUser,
                        streams);
            }
        } else {
            RCInputStreamImpl oldStream = null;
            List<RCRTCInputStream> newStreams = new ArrayList<>();
            // Old streams that no new stream matches are left here and unpublished below.
            List<RCRTCInputStream> removedStreams = new ArrayList<>(oldStreams);
            // Streams match on tag plus media type. For example, old [cam/VIDEO, cam/AUDIO] and
            // new [cam/VIDEO muted, screen/VIDEO]: screen/VIDEO is added, cam/VIDEO is updated
            // with a mute callback, and cam/AUDIO is unpublished.
            for (RCRTCInputStream stream : streams) {
                oldStream = null;
                for (RCRTCInputStream inputStream : oldStreams) {
                    if (TextUtils.equals(inputStream.getTag(), stream.getTag())
                            && inputStream.getMediaType() == stream.getMediaType()) {
                        oldStream = (RCInputStreamImpl) inputStream;
                        break;
                    }
                }
                if (oldStream == null) {
                    remoteUser.addStream(stream);
                    newStreams.add(stream);
                } else {
                    // A matched old stream is taken out of removedStreams, so only unmatched old
                    // streams remain there.
                    removedStreams.remove(oldStream);
                    // The stored stream keeps its identity and only takes the new state. Audio
                    // passes true when the state is not NORMAL; video passes the result of
                    // comparing the state with NORMAL.
                    if (stream.getResourceState() != oldStream.getResourceState()) {
                        oldStream.setResourceState(stream.getResourceState());
                        ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", oldStream.toString());
                        if (eventsListener != null) {
                            if (oldStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
                                eventsListener.onRemoteUserMuteAudio(
                                        remoteUser,
                                        oldStream,
                                        !oldStream.getResourceState().equals(RCRTCResourceState.NORMAL));
                            } else if (oldStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
                                eventsListener.onRemoteUserMuteVideo(
                                        remoteUser,
                                        oldStream,
                                        oldStream.getResourceState().equals(RCRTCResourceState.NORMAL));
                            }
                        }
                    }

                    // A URI change is copied onto the existing stream without any callback.
                    if (!TextUtils.equals(stream.getUri(), oldStream.getUri())) {
                        oldStream.setUri(stream.getUri());
                    }
                }
            }
            if (!RongRTCUtils.isEmpty(newStreams) && eventsListener != null) {
                ReportUtil.reportRemoteUserResource(true, mMainRoomId, remoteUser.getUserId(), newStreams);
                eventsListener.onRemoteUserPublishResource(
                        remoteUser,
                        newStreams);
            }
            if (!removedStreams.isEmpty()) {
                ReportUtil.reportRemoteUserResource(false, mMainRoomId, remoteUser.getUserId(), removedStreams);
                if (eventsListener != null) {
                    eventsListener.onRemoteUserUnpublishResource(
                            remoteUser,
                            removedStreams);
                }
                // Streams are detached only after the unpublish callback, so the listener still
                // sees them attached to the user.
                for (RCRTCInputStream stream : removedStreams) {
                    remoteUser.removeStream(stream.getStreamId(), stream.getMediaType());
                }
            }
        }
    }

    /**
     * Adapts the IM client's binder stub: code 0 goes to onSuccess, and any other code is mapped
     * through RTCErrorCode.valueOf and goes to onFailed.
     */
    private void setRTCHeartbeatListener(final IHeartbeatListener callBack) {
        IMLibRTCClient.getInstance().SetRTCHeartbeatListener(new IRTCHeartbeatListener.Stub() {
            @Override
            public void OnRTCHeartbeat(int code, String roomId) throws RemoteException {
                if (code == 0) {
                    callBack.onSuccess(roomId);
                } else {
                    callBack.onFailed(RTCErrorCode.valueOf(code), roomId);
                }
            }
        });
    }

    @Override
    public void onNotify(String[] roomIds) {
        // A null or empty list is ignored, so the tracked set is never emptied here.
        if (mRoomIdConcurrentHashMap != null && roomIds != null && roomIds.length > 0) {
            // The old entries are copied aside, the map is cleared, and only the listed rooms are
            // re-added, keeping their existing counters. For example, tracked {A with 2 failures,
            // B} and notify [A, C] gives A still at 2, C at zero, and B dropped. The main room
            // stays tracked only if it is listed.
            Map<String, HeartbeatInfo> map = new HashMap(mRoomIdConcurrentHashMap.size());
            for (Map.Entry<String, HeartbeatInfo> entry: mRoomIdConcurrentHashMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            mRoomIdConcurrentHashMap.clear();
            HeartbeatInfo heartbeatInfo = null;
            for (String roomId: roomIds) {
                heartbeatInfo = null;
                if (map.containsKey(roomId))
                    heartbeatInfo = map.get(roomId);
                mRoomIdConcurrentHashMap.put(roomId, (heartbeatInfo != null) ? heartbeatInfo : new HeartbeatInfo(0, 0));
            }

            map.clear();
            map = null;
        }
    }
    /**
     * Returns 0 for an untracked room, which the success handler reads as no earlier error.
     */
    private int getPINGErrorCode(String roomId) {
        int errorCode = 0;
        HeartbeatInfo heartbeatInfo = mRoomIdConcurrentHashMap.get(roomId);
        if (heartbeatInfo != null) {
            errorCode = heartbeatInfo.getPingErrorCode();
        }
        return errorCode;
    }
    /**
     * Returns 0 for an untracked room, so no threshold can be met for it.
     */
    private int getPingFailedCount(String roomId) {
        int failedCount = 0;
        HeartbeatInfo heartbeatInfo = mRoomIdConcurrentHashMap.get(roomId);
        if (heartbeatInfo != null) {
            failedCount = heartbeatInfo.getPingFailedCount();
        }
        return failedCount;
    }
    /**
     * Records the latest error code and adds one to the failure count.
     */
    private void updateHeartbeatInfo(String roomId, int errorCode) {
        HeartbeatInfo heartbeatInfo = mRoomIdConcurrentHashMap.get(roomId);
        if (heartbeatInfo != null) {
            heartbeatInfo.setPingErrorCode(errorCode);
            int count = heartbeatInfo.getPingFailedCount();
            count++;
            heartbeatInfo.setPingFailedCount(count);
        } else {
            // The room is no longer tracked, so the reply is ignored.
            return;
        }
    }
    /**
     * Only resets a tracked room; a room that is not tracked stays untracked.
     */
    private void clearHearbeatInfo(String roomid) {
        if (mRoomIdConcurrentHashMap.containsKey(roomid)) {
            mRoomIdConcurrentHashMap.put(roomid, new HeartbeatInfo(0, 0));
        }
    }
}
