/*
 * Polls WebRTC statistics every two seconds on its own looper and uploads a status line per track
 * for published (R3) and received (R4) tracks. A Runnable that reschedules itself requests stats
 * from the connection holder when one is set, otherwise from RongRTCPubSubClient. onComplete posts
 * the reports back as WHAT_GET_STATUS, so parsing runs on this handler's thread. Messages 1 to 4
 * add or remove track forms in mPublishs and mReceives, both keyed by realTrackId, while
 * mUserIdTrackIdMap maps each realTrackId to its mediaId for the parser. Parsed samples update
 * those forms, which are then sent through Polaris for the newer engine or as tab-separated text
 * through setRTCUserState. Message 5 clears everything and quits the looper.
 */
package cn.rongcloud.rtc.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.engine.report.StatusBean;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 后台 轮询 发送 stat 信息
 */
public class StatHandler extends Handler implements StatsObserver {

    /**
     * Seconds between polls; mSendStatRun multiplies it by 1000, so requests repeat every 2000 ms
     * after the first one, which the constructor also schedules at 2000 ms.
     */
    public static final int INTERVAL_TIME = 2;
    public static final int WHAT_GET_STATUS = 100;
    public static final String TAG = "StatHandler";

    /**
     * Published track forms keyed by realTrackId; the parser's send results are looked up here by
     * the same key.
     */
    private Map<String, RongRtcStatForm> mPublishs = new HashMap<>();
    /**
     * Subscribed track forms keyed by realTrackId, matched against the parser's receive results.
     */
    private Map<String, RongRtcStatForm> mReceives = new HashMap<>();
    /**
     * realTrackId to mediaId for every form in either map, handed to the parser on each parse;
     * onAdd and onRemove keep it in step with the two maps.
     */
    private HashMap<String, String> mUserIdTrackIdMap = new HashMap<>();
    /**
     * Holds the older parser by default; setRTCConnectionHolder replaces it with the newer
     * engine's parser, and onParseStatusResult picks the parse method by its runtime type.
     */
    private StatusReportParser mParser;
    private PerformanceMonitoring mMonitoring;
    private String mRoomId;
    /**
     * When non-null, onGetStatus reads stats from this connection instead of RongRTCPubSubClient.
     */
    private RTCConnectionHolder mConnectionHolder;

    public StatHandler(Looper looper, String roomId) {
        super(looper);
        this.mParser = new StatusReportParser();
        this.mRoomId = roomId;
        mMonitoring = new PerformanceMonitoring(android.os.Process.myPid());
        // Starts the poll loop on the given looper; nothing runs after that looper quits.
        postDelayed(mSendStatRun, 2000);
    }

    /**
     * Newer engine. The role is not part of the R3/R4 text.
     */
    public StatHandler(Looper looper, String roomId, RCRTCLiveRole role) {
        // The role is not stored; construction is the same as with the two-argument form.
        this(looper, roomId);
    }

    /**
     * Newer engine: stats are then read from this connection instead of RongRTCPubSubClient,
     * parsed into the newer report and sent through Polaris.
     */
    public void setRTCConnectionHolder(RTCConnectionHolder holder) {
        this.mConnectionHolder = holder;
        // The new parser is a subtype of the field's type, which lets onParseStatusResult and
        // sendRTCUserState detect the newer engine by instanceof.
        this.mParser = new cn.rongcloud.rtc.api.report.StatusReportParser();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // For cases 1 and 3, msg.obj is cast to a List of RongRtcStatForm; for cases 2 and 4, to a
        // List of track id strings.
        switch (msg.what) {
            case 1: // 添加发布
                onHandleAdd(true, msg.obj);
                break;
            case 2: // 移除发布
                onHandleRemove(true, msg.obj);
                break;
            case 3: // 添加订阅
                onHandleAdd(false, msg.obj);
                break;
            case 4: // 移除订阅
                onHandleRemove(false, msg.obj);
                break;
            case 5: // 释放
                onRelase();
                break;
            case WHAT_GET_STATUS:
                // Tracks may all have been removed while the stats were pending, so when both maps
                // are empty the reports are dropped without parsing or upload.
                if (!isEmpty()) {
                    StatusReport report = onParseStatusResult((StatsReport[]) msg.obj);
                    sendRTCUserState(report);
                }
                break;
        }
    }

    /**
     * 发送当前users 状态
     */
    private void sendRTCUserState(StatusReport report) {
        // Newer engine: through Polaris, whose TCP fallback comes back to onSendDataUsingTCP.
        if (report instanceof cn.rongcloud.rtc.api.report.StatusReport) {
            // Each direction is reported only when it has tracks, passing the map's values view.
            if (!mPublishs.isEmpty()) {
                PolarisManager.getInstance().reportR3((cn.rongcloud.rtc.api.report.StatusReport) report, mPublishs.values(), true, mMonitoring);
            }
            if (!mReceives.isEmpty()) {
                PolarisManager.getInstance().reportR4((cn.rongcloud.rtc.api.report.StatusReport) report, mReceives.values(), false, mMonitoring);
            }
            return;
        }
        // Older engine: each call returns early when its own map is empty, so one direction can be
        // sent without the other.
        onSendData(report, mPublishs.values(), true);
        onSendData(report, mReceives.values(), false);
    }

    private void onSendData(StatusReport report, Collection<RongRtcStatForm> values, boolean isPublish) {
        // Older report: bandwidth comes from the goog-prefixed fields and the context from
        // CenterManager.
        onSendData(report, values, isPublish, mMonitoring, CenterManager.getInstance().getContext(),
                report.googAvailableReceiveBandwidth, report.googAvailableSendBandwidth);
    }

    private void onSendData(StatusReport report, Collection<RongRtcStatForm> values, boolean isPublish,
                            PerformanceMonitoring monitoring, Context context, String receiveBandwidth, String sendBandwidth) {
        // Nothing is uploaded for a direction with no tracks.
        if (values.isEmpty()) {
            return;
        }

        // Builds one header of tab-separated fields ended by a carriage return, then one line per
        // form ended by a newline. The header order is: R3 or R4, send or receive bitrate, app
        // rate, proc rate, CPU rate, network name, rtt, IP address, receive bandwidth, send
        // bandwidth, packets discarded on send.
        StringBuilder val = new StringBuilder();
        val.append(isPublish ? "R3" : "R4").append("\t");
        val.append(isPublish ? report.bitRateSend : report.bitRateRcv).append("\t");
        // From Android O on, the app and proc rate fields are written as -1 and the CPU rate is
        // filled in; below it the reverse, so the column count stays the same.
        if (monitoring.isAboveAndroidO()) {
            val.append(-1).append("\t");
            val.append(-1).append("\t");
            val.append(monitoring.getCpuRate());
        } else {
            val.append(monitoring.getAppRate()).append("\t");
            val.append(monitoring.getProcRate()).append("\t");
            val.append(-1);
        }
        val.append("\t");
        val.append(getNetWorkName(NetUtils.getNetworkState(context))).append("\t");
        val.append(report.rtt).append("\t");
        val.append(report.ipAddress).append("\t");
        val.append(receiveBandwidth).append("\t");
        val.append(sendBandwidth).append("\t");
        val.append(report.packetsDiscardedOnSend).append("\r");
        // Null entries are skipped rather than written as empty lines.
        for (RongRtcStatForm form : values) {
            if (form == null) {
                continue;
            }
            val.append(form.createFormStr());
            val.append("\n");
        }
        // setRTCUserState discards the text if the IM connection is not CONNECTED.
        setRTCUserState(val.toString());
    }

    /**
     * Newer engine, when Polaris falls back to TCP: the same text as onSendData, from the newer
     * status report and the given monitoring.
     */
    public void onSendDataUsingTCP(cn.rongcloud.rtc.api.report.StatusReport report, Collection<RongRtcStatForm> values, boolean isPublish, PerformanceMonitoring monitoring) {
        // Only null is checked here; an empty collection returns inside onSendData.
        if (values == null) {
            return;
        }
        // Uses the newer report's bandwidth fields and the context from RTCEngineImpl instead of
        // CenterManager.
        onSendData(report, values, isPublish, monitoring, RTCEngineImpl.getInstance().getContext(),
                report.availableReceiveBandwidth, report.availableSendBandwidth);
    }

    private String getNetWorkName(int networkState) {
        // Maps the NetUtils state to the label written in the header; any state other than 1 to 4
        // becomes unknown.
        switch (networkState) {
            case 1:
                return "wlan";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "unknown";
        }
    }

    private StatusReport onParseStatusResult(StatsReport[] reports) {
        // The newer parser is read through parseReport and the older one through getParseResult;
        // both receive the realTrackId to mediaId map.
        StatusReport res = mParser instanceof cn.rongcloud.rtc.api.report.StatusReportParser
                ? ((cn.rongcloud.rtc.api.report.StatusReportParser) mParser).parseReport(reports, this.mUserIdTrackIdMap)
                : mParser.getParseResult(reports, this.mUserIdTrackIdMap);
        // Called once per parse, before the rates are read while the upload text is built.
        mMonitoring.countCpuData();
        // Send results update publish forms and receive results update subscribe forms; a key with
        // no matching form is skipped inside updateStatForm.
        Set<String> keys = res.statusAudioSends.keySet();
        for (String key : keys) {
            updateStatForm(mPublishs.get(key), res.statusAudioSends.get(key), false, true);
        }
        keys = res.statusVideoSends.keySet();
        for (String key : keys) {
            updateStatForm(mPublishs.get(key), res.statusVideoSends.get(key), true, true);
        }
        keys = res.statusVideoRcvs.keySet();
        for (String key : keys) {
            updateStatForm(mReceives.get(key), res.statusVideoRcvs.get(key), true, false);
        }
        keys = res.statusAudioRcvs.keySet();
        for (String key : keys) {
            updateStatForm(mReceives.get(key), res.statusAudioRcvs.get(key), false, false);
        }
        return res;
    }

    private void updateStatForm(RongRtcStatForm statForm, StatusBean bean, boolean isVideo, boolean isPublish) {
        // A missing form or a missing sample leaves the form unchanged.
        if (statForm == null) {
            return;
        }
        if (bean == null) {
            return;
        }

        // While the field is -1, the sample is stored whole. Otherwise the new sample is averaged
        // with the stored value.
        statForm.bitRabte = statForm.bitRabte == -1 ? bean.bitRate : (statForm.bitRabte + bean.bitRate) / 2;
        // packetLostRate takes the sample's value divided by 100 and is overwritten on each poll,
        // unlike the averaged bitrate above.
        statForm.packetLostRate = bean.packetLostRate / 100;
        statForm.googJitterReceived = bean.googJitterReceived;
        statForm.codecName = bean.codecName;
        statForm.googFirsReceived = bean.googFirsReceived;
        statForm.rtt = bean.rtt;

        // Received tracks report render delay as blockInterValTime and always get mediaState -1;
        // published tracks get 1 or 0 from the local user's stream state.
        if (!isPublish) { //订阅
            statForm.blockInterValTime = bean.googRenderDelayMs;
            statForm.mediaState = -1;
        } else {
            RongRTCLocalUser user = CenterManager.getInstance().getLocalUser();
            if (user != null) {
                // A normal track takes its state from the local stream whose mediaId, an
                // underscore and its media type description equal the trackId, and gets 0 when
                // none matches. A _tiny track takes the default video stream's state.
                if (!statForm.trackId.contains("_tiny")) {
                    boolean state = false;
                    for (RongRTCAVOutputStream avOutputStream : user.getLocalAVStreams()) {
                        if (TextUtils.equals(statForm.trackId, avOutputStream.getMediaId() + "_" + avOutputStream.getMediaType().getDescription())) {
                            state = avOutputStream.getResourceState() == ResourceState.NORMAL;
                            break;
                        }
                    }
                    statForm.mediaState = state ? 1 : 0;
                } else {
                    boolean defaultCameraEnable = user.getDefaultVideoStream().getResourceState() == ResourceState.NORMAL;
                    statForm.mediaState = defaultCameraEnable ? 1 : 0;
                }
            } else {
                // Without a local user, mediaState keeps whatever value it already had.
                Log.e(TAG, "updateStatForm: RongRTCLocalUser is Null");
            }


        }

        // Video forms get codec and frame fields; audio forms get only the level.
        if (isVideo) {
            if (isPublish) {
                // For published video, an implementation name of unknown is reported as
                // MediaCodec.
                statForm.codecType = TextUtils.equals("unknown", bean.codecImplementationName) ?
                        "MediaCodec" : bean.codecImplementationName;
                statForm.googNacksReceived = bean.googNacksReceived;
                statForm.googPlisReceived = bean.googPlisReceived;
            } else {
                statForm.codecType = bean.codecImplementationName;
            }
            statForm.frameRate = bean.frameRate;
            statForm.frameHeight = bean.frameHeight;
            statForm.frameWidth = bean.frameWidth;
        } else {
            // The published audio level comes from the parser itself, not from the per-track
            // sample.
            statForm.audioLevel = isPublish ? mParser.getAudioInputLevel() : bean.audioOutputLevel;
        }

    }

    /**
     * 上传用户状态信息
     */
    public void setRTCUserState(String val) {
        // Uploads only while the IM connection is CONNECTED; otherwise the text is discarded, and
        // a failed upload is only logged.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
            return;
        IMLibRTCClient.getInstance().setRTCUserState(mRoomId, val, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FinLog.e(TAG, "setRTCUserState Failed: " + errorCode.getValue());
            }
        });
    }

    private void onHandleAdd(boolean isPub, Object obj) {
        if (obj == null) {
            return;
        }
        // This unchecked cast relies on msg.obj being a List of forms.
        List<RongRtcStatForm> rtcStatForms = (List<RongRtcStatForm>) obj;
        if (isPub) {
            onAdd(rtcStatForms, mPublishs);
        } else {
            onAdd(rtcStatForms, mReceives);
        }
    }

    private void onAdd(List<RongRtcStatForm> rtcStatForms, Map<String, RongRtcStatForm> value) {
        if (rtcStatForms == null || rtcStatForms.isEmpty()) {
            return;
        }
        for (RongRtcStatForm rtcStatForm : rtcStatForms) {
            // A form whose realTrackId is already present is skipped, so the first form added for
            // that key stays and the id map is not overwritten.
            if (value.containsKey(rtcStatForm.realTrackId)) {
                continue;
            }
            value.put(rtcStatForm.realTrackId, rtcStatForm);
            mUserIdTrackIdMap.put(rtcStatForm.realTrackId, rtcStatForm.mediaId);
        }
    }

    private void onHandleRemove(boolean isPub, Object obj) {
        if (obj == null) {
            return;
        }
        List<String> trackId = (List<String>) obj;
        if (isPub) {
            onRemove(trackId, mPublishs);
        } else {
            onRemove(trackId, mReceives);
        }
    }

    private void onRemove(List<String> trackId, Map<String, RongRtcStatForm> value) {
        if (trackId == null || trackId.isEmpty()) {
            return;
        }
        for (String id : trackId) {
            // An id is matched first as a realTrackId key. If that fails, the first form whose
            // trackId equals it is removed, and its realTrackId is dropped from the id map.
            if (value.containsKey(id)) {
                value.remove(id);
                mUserIdTrackIdMap.remove(id);
                continue;
            }
            Iterator<RongRtcStatForm> iterator = value.values().iterator();
            while (iterator.hasNext()) {
                RongRtcStatForm form = iterator.next();
                if (id.equals(form.trackId)) {
                    iterator.remove();
                    mUserIdTrackIdMap.remove(form.realTrackId);
                    break;
                }
            }
        }

    }

    /**
     * Clears both maps and the id map, releases monitoring, drops every reference and quits this
     * handler's looper, after which the poll loop no longer runs.
     */
    private void onRelase() {
        if (mPublishs != null) {
            mPublishs.clear();
        }
        if (mReceives != null) {
            mReceives.clear();
        }
        if (mUserIdTrackIdMap != null) {
            mUserIdTrackIdMap.clear();
        }
        if (mMonitoring != null) {
            mMonitoring.relase();
        }
        mMonitoring = null;
        mParser = null;
        mPublishs = null;
        mReceives = null;
        mUserIdTrackIdMap = null;
        if (getLooper() != null) {
            getLooper().quit();
        }

    }

    /**
     * 请求信息
     */
    private void onGetStatus() {
        // With no tracks in either map, no stats are requested on this tick, though the loop keeps
        // rescheduling.
        if (isEmpty()) {
            return;
        }
        if (mConnectionHolder != null) {
            // This handler is the StatsObserver, so the result arrives in onComplete.
            mConnectionHolder.getStats(this);
            return;
        }
        RongRTCPubSubClient.getInstance().getStatus(this, null);
    }

    private Runnable mSendStatRun = new Runnable() {
        @Override
        public void run() {
            onGetStatus();
            // Re-posts itself after each request, so the interval is measured from the end of one
            // run.
            postDelayed(mSendStatRun, INTERVAL_TIME * 1000);
        }
    };


    @Override
    public void onComplete(StatsReport[] statsReports) {
        // Hands the reports to handleMessage as WHAT_GET_STATUS, so that parsing and map access
        // happen on this handler's looper whatever thread delivers the callback.
        obtainMessage(WHAT_GET_STATUS, statsReports).sendToTarget();
    }

    private boolean isEmpty() {
        // True only when neither map holds a form; used to skip both the stats request and the
        // parse.
        return mPublishs.isEmpty() && mReceives.isEmpty();
    }

    private void log(String fun, String msg) {
        FinLog.d(TAG, "[" + fun + "] ==> " + msg);
    }

}
