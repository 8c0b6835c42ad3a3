/*
 * Feeds quality reporting for the current room: start or setRoomId name the room, and the report
 * methods turn stream lists, both the older RongRTCStream kind and IStreamResource, into
 * RongRtcStatForm lists or "id_description" track keys. sendMsg posts these as what-coded messages
 * to a StatHandler running on a lazily started HandlerThread. R1 (join) and R2 (publish/subscribe
 * begin or end) lines are built here as tab-separated text and sent through
 * SignalManager.setRTCUserState. Sends are dropped while no room id is set, and release posts
 * WHAT_RELEASE, stops the looper and clears state so the next send builds a fresh handler.
 */
package cn.rongcloud.rtc.stat;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stream.RongRTCStream;
import cn.rongcloud.rtc.utils.DeviceUtils;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.webrtc.IStreamResource;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public enum  RongRtcStatMagr {
    @Deprecated
    instance;

    private final static String TAG = "RongRtcStatMagr";
    /**
     * Message codes for StatHandler: the add codes carry List<RongRtcStatForm>, the remove codes
     * carry List<String> track keys, and WHAT_RELEASE carries nothing.
     */
    public static final int WHAT_ADD_PUBLISH = 1;
    public static final int WHAT_REMOVE_PUBLISH = 2;
    public static final int WHAT_ADD_RECEIVE = 3;
    public static final int WHAT_REMOVE_RECEIVE = 4;
    public static final int WHAT_RELEASE = 5;

    /**
     * Created by sendMsg on first use and set to null by release.
     */
    private StatHandler mHandler;
    private String mRoomId;
    /**
     * Kept so that a handler created after setRTCConnectionHolder still receives the holder in
     * sendMsg.
     */
    private RTCConnectionHolder mConnectionHolder;
    private RCRTCLiveRole mRole;
    private long mRoomCreateTime = 0;
    private long mUserJoinTime = 0;

    public void addPublish(List<RongRtcStatForm> formList) {
        sendMsg(WHAT_ADD_PUBLISH, formList);
    }

    public void addReceive(List<RongRtcStatForm> formList) {
        sendMsg(WHAT_ADD_RECEIVE, formList);
    }

    public void removePublish(List<String> tracks) {
        sendMsg(WHAT_REMOVE_PUBLISH, tracks);
    }

    public void removeReceive(List<String> tracks) {
        sendMsg(WHAT_REMOVE_RECEIVE, tracks);
    }

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * mRole is stored before reportR1 because that call reads mRole.getType(); R1 goes out only
     * for a non-empty room id.
     */
    public void start(String roomId, RCRTCLiveRole role, long createRoomTime, long joinRoomSuccess, String joinRoomSuccessSessionId) {
        mRoomId = roomId;
        this.mRole = role;
        if (!TextUtils.isEmpty(mRoomId)) {
            reportR1(createRoomTime, joinRoomSuccess, joinRoomSuccessSessionId);
        }
    }

    /**
     * The join paths of the newer engine know no room creation time, so 0 is reported; the session
     * id is the joined room's.
     */
    public void start(String roomId, RCRTCLiveRole role) {
        RCRTCRoom room = RCRTCEngine.getInstance().getRoom();
        // An empty session id is used when no room is joined or the room has none.
        String sessionId = room == null || room.getSessionId() == null ? "" : room.getSessionId();
        start(roomId, role, 0, System.currentTimeMillis(), sessionId);
    }

    /**
     * The older engine only names the room; it sends no R1.
     */
    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    /**
     * Older engine: a remote track was added. Its stats are looked up by the track's own id.
     */
    public void reportSubscribe(Map<MediaStream, MediaStreamTrack> streams) {
        if (streams == null || streams.isEmpty()) {
            return;
        }
        List<RongRtcStatForm> list = new ArrayList<>();
        for (Map.Entry<MediaStream, MediaStreamTrack> entry : streams.entrySet()) {
            // Every track kind other than audio is counted as video; the form is keyed by stream
            // id, and realTrackId carries the track's own id.
            RCRTCMediaType type = MediaStreamTrack.AUDIO_TRACK_KIND.equals(entry.getValue().kind()) ? RCRTCMediaType.AUDIO : RCRTCMediaType.VIDEO;
            RongRtcStatForm form = new RongRtcStatForm(entry.getKey().getId(), type);
            form.realTrackId = entry.getValue().id();
            list.add(form);
        }
        addReceive(list);
    }

    /**
     * Older engine's streams: tracks are "mediaId_description", as parseRongRTCStream builds them.
     */
    public void reportPublish(boolean begin, Collection<? extends RongRTCStream> streams) {
        // A null or empty collection gives no keys and nothing is sent; otherwise streams is
        // non-null in the begin loop, whose forms use the bare media id without the type suffix.
        List<String> tracks = parseOldStreams(streams);
        if (tracks.isEmpty()) {
            return;
        }
        if (begin) {
            List<RongRtcStatForm> list = new ArrayList<>();
            for (RongRTCStream stream : streams) {
                list.add(new RongRtcStatForm(stream.getMediaId(), RCRTCMediaType.getMediaType(stream.getMediaType().getValue())));
            }
            addPublish(list);
        } else {
            removePublish(tracks);
        }
    }

    public void reportUnSubscribe(Collection<? extends RongRTCStream> streams) {
        List<String> tracks = parseOldStreams(streams);
        if (!tracks.isEmpty()) {
            removeReceive(tracks);
        }
    }

    private List<String> parseOldStreams(Collection<? extends RongRTCStream> streams) {
        List<String> tracks = new ArrayList<>();
        if (streams != null) {
            for (RongRTCStream stream : streams) {
                tracks.add(stream.getMediaId() + "_" + stream.getMediaType().getDescription());
            }
        }
        return tracks;
    }

    public void setRTCConnectionHolder(RTCConnectionHolder connection) {
        mConnectionHolder = connection;
        if (mHandler != null) {
            mHandler.setRTCConnectionHolder(connection);
        }
    }

    public void release() {
        if (mHandler != null) {
            // WHAT_RELEASE is queued before quitSafely, which still runs messages already due,
            // this one included, before the looper stops.
            mHandler.sendEmptyMessage(WHAT_RELEASE);
            // 安全退出 handler
            mHandler.getLooper().quitSafely();
        }
        mHandler = null;
        // With the room id cleared, later sends are dropped until start or setRoomId sets one
        // again.
        mRoomId = null;
        mConnectionHolder = null;
    }

    private void sendMsg(int what, Object arg) {
        // Reports made before a room is set or after release are lost here.
        if (TextUtils.isEmpty(mRoomId)) {
            FinLog.e(TAG, "sendMsg RoomId is Null, what=" + what);
            return;
        }
        if (mHandler == null) {
            // The handler takes mRoomId and mRole at creation; a later start does not pass new
            // values to an existing handler, only release and a fresh send do.
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new StatHandler(handlerThread.getLooper(), mRoomId, mRole);
            if (mConnectionHolder != null) {
                mHandler.setRTCConnectionHolder(mConnectionHolder);
            }
        }
        Message msg = mHandler.obtainMessage(what, arg);
        msg.sendToTarget();
    }

    public void reportR1(long createRoomTime, long joinRoomSuccess, String joinRoomSuccessSessionId) {
        // mRole must already be set by start, since its type is read here.
        PolarisManager.getInstance().reportR1(mRoomId, mRole.getType(), joinRoomSuccess, createRoomTime, joinRoomSuccessSessionId);
    }

    public void reportR1UsingTCP(int userRole) {

        String version;
        try {
            version = RongCoreClient.getVersion();
        } catch (NoSuchMethodError e) {
            // IM SDK without getVersion(): fall back to a fixed version string
            version = "5.36.0";
        }

        // Tab-separated R1 fields: tag, RTC SDK version, IM SDK version, platform, brand followed
        // directly by model with no separator, OS release, two fixed -1 fields, client id and
        // role.
        String data = "R1" + "\t" + RCRTCEngine.getVersion() + "\t" + version + "\tAndroid\t" + Build.BRAND +
                DeviceUtils.getBuildModel()
                + "\t" + Build.VERSION.RELEASE + "\t" + -1 + "\t" + -1 + "\t" + RTCEngineImpl.getInstance().getClientId() +
                "\t" + userRole;
        setRTCUserState(data);
    }


    public void reportUnSubscribe(List<? extends IStreamResource> iStreamInfoList) {
        // Passing subscribe=true and begin=false also makes parseRongRTCStream send an R2
        // subscribe end for the same keys.
        List<String> tracks = parseRongRTCStream(true, false, iStreamInfoList);
        if (tracks != null) {
            removeReceive(tracks);
        }
    }

    public void reportSubStreamUsingTCP(String remoteId, String mStreamId, RCRTCMediaType mMediaType) {
        // Stream ids containing RongCloudSEI are only logged; they send neither R2 nor stats.
        if (!TextUtils.isEmpty(mStreamId) && mStreamId.contains("RongCloudSEI")) {
            Log.d(TAG, "- reportSubStreamUsingTCP: streamId:" + mStreamId);
            return;
        }
        RongRtcStatForm form = new RongRtcStatForm(remoteId, mStreamId, mMediaType);
        List<RongRtcStatForm> list = new ArrayList<>();
        list.add(form);
        List<String> myList = new ArrayList<>();
        // R2 receives the bare remote id, while the form carries remote id, stream id and media
        // type.
        myList.add(remoteId);
        PolarisManager.getInstance().reportR2(true, true, myList);
        addReceive(list);
    }

    public void reportPublish(boolean begin, List<? extends IStreamResource> iStreamInfoList) {
        // null means a null or empty list and nothing is sent; in the begin case forms are built
        // for every stream, including SEI-tagged ones left out of the keys.
        List<String> tracks = parseRongRTCStream(false, begin, iStreamInfoList);
        if (tracks != null) {
            if (begin) {
                List<RongRtcStatForm> list = new ArrayList<>();
                for (IStreamResource info : iStreamInfoList) {
                    list.add(new RongRtcStatForm(info.getStreamId(), info.getMediaType()));
                }
                addPublish(list);
            } else {
                removePublish(tracks);
            }
        }
    }

    /**
     * Builds streamId_description keys for each stream whose tag is not RongCloudSEI and, as a
     * side effect, sends them to PolarisManager.reportR2; a list holding only SEI streams gives an
     * empty, non-null list that callers still forward.
     */
    private List<String> parseRongRTCStream(boolean subscribe, boolean begin, List<? extends IStreamResource> iStreamInfoList) {
        List<String> remoteIds = null;
        if (iStreamInfoList != null && !iStreamInfoList.isEmpty()) {
            remoteIds = new ArrayList<>();
            for (IStreamResource info : iStreamInfoList) {
                if (!info.getTag().equals("RongCloudSEI")) {
                    remoteIds.add(info.getStreamId() + "_" + info.getMediaType().getDescription());
                }
            }
            PolarisManager.getInstance().reportR2(subscribe, begin, remoteIds);
        }
        return remoteIds;
    }

    public void onReportR2(boolean subscribe, boolean begin, List<String> remoteIds) {
        if (remoteIds == null || remoteIds.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(mRoomId)) {
            FinLog.e(TAG, "reportR2 RoomId is Null");
            return;
        }
        // Layout is R2, tab, subscribe or publish, tab, begin or end, \r, the keys joined by tabs,
        // \r, role type; for example subscribe begin with keys a_x and b_y and role type T gives
        // "R2\tsubscribe\tbegin\ra_x\tb_y\rT".
        StringBuilder builder = new StringBuilder();
        builder.append("R2").append("\t")
                .append(subscribe ? "subscribe" : "publish")
                .append("\t").append(begin ? "begin" : "end").append("\r");
        for (String remoteId : remoteIds) {
            builder.append(remoteId).append("\t");
        }
        // Removes the tab after the last key; the empty-list guard above ensures at least one key
        // was appended.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("\r").append(mRole.getType());
        setRTCUserState(builder.toString());
    }

    private void setRTCUserState(String data) {
        final String val = data;
        if (PolarisQualityReportWrapper.getInstance().isEnableDebugLogPrint()) {
            FinLog.e("polarisQualityReport", "data : " + data);
        }
        // The outcome is only logged; a failed report is not retried.
        SignalManager.getInstance().setRTCUserState(mRoomId, data, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (PolarisQualityReportWrapper.getInstance().isEnableDebugLogPrint()) {
                    FinLog.e("polarisQualityReport", "ReportSuccess-->>data : " + val);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                FinLog.e(TAG, "setRTCUserState Failed: " + errorCode.getValue());
                if (PolarisQualityReportWrapper.getInstance().isEnableDebugLogPrint()) {
                    FinLog.e("polarisQualityReport", "ReportFailed-->>data : " + val);
                }
            }
        });
    }

    public void usingTcpReportR3R4(StatusReport statusReport,
                                   Collection<RongRtcStatForm> stat, boolean isPublish, PerformanceMonitoring performanceStatus) {
        // Goes straight to the handler, so a prior sendMsg must have created mHandler.
        mHandler.onSendDataUsingTCP(statusReport, stat, isPublish, performanceStatus);
    }
}
