/*
 * Turns one batch of stats reports into a StatusReport. The result holds per-track send and
 * receive beans for audio and video, plus active-pair bitrates and round-trip time, local IP,
 * network type, bandwidth estimates and audio levels. The input counters are cumulative, so each
 * pass keeps the previous StatusReport and last-time receive totals and derives interval bitrate
 * and loss from the differences. Calls must therefore come in time order, and every pass moves
 * that baseline forward, including getParseResult. parse also sends the result to threshold
 * reporting and posts audio levels to the listener on the UI handler. The listener and the list of
 * stalled track ids are static, so every instance shares them.
 */
package cn.rongcloud.rtc.engine.report;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusReportParser {
    /**
     * Latest output level per remote user id, handed to the listener. Entries are overwritten but
     * never removed, so a user keeps its last level after its track stops appearing.
     */
    private HashMap<String, String> audioReceivedLevel = new HashMap<>();
    /**
     * Level from the most recent audio send report; it keeps its old value when a batch has none.
     */
    private String audioInputLevel;
    private int packetSendLossRate = 0;
    private int packetRcvLossRate = 0;
    int packetsSent = 0;
    int packetsSendLost = 0;
    int packetsSent_lastTime = 0;
    int packetsSendLost_lastTime = 0;
    /**
     * Receive totals summed over every receive ssrc report in the current pass; they are reset at
     * the start of each parse.
     */
    int packetsRcv = 0;
    int packetsRcvLost = 0;
    /**
     * Receive totals from the previous pass; subtracting them from packetsRcv and packetsRcvLost
     * gives the interval for the overall receive loss rate.
     */
    int packetsRcv_lastTime = 0;
    int packetsRcvLost_lastTime = 0;

    /**
     * A raw audio level divided by 1000 indexes this table, whose indexes run 0 to 32. For
     * example, 5000 gives index 5 and level 4. A raw value of 33000 or more throws, and the
     * per-report catch absorbs it.
     */
    int[] currentLevel = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

    /**
     * Report types and value names matched below; the bracketed ones are searched for in a
     * report's string form rather than in its values.
     */
    private static final String ssrc = "ssrc";
    private static final String packetsReceived = "packetsReceived";
    private static final String googTrackId = "googTrackId";
    private static final String googCodecName = "googCodecName";
    private static final String mediaType = "mediaType";
    private static final String googRtt = "googRtt";
    private static final String bytesReceived = "bytesReceived";
    private static final String googFrameRateReceived = "googFrameRateReceived";
    private static final String googFrameWidthReceived = "googFrameWidthReceived";
    private static final String googFrameHeightReceived = "googFrameHeightReceived";
    private static final String packetsLost = "packetsLost";
    private static final String mediaType_audio = "[mediaType: audio]";
    private static final String packetsSentStr = "packetsSent";
    private static final String googFrameHeightSent = "googFrameHeightSent";
    private static final String googFrameRateSent = "googFrameRateSent";
    private static final String googFrameWidthSent = "googFrameWidthSent";
    private static final String bytesSent = "bytesSent";
    private static final String googCandidatePair = "googCandidatePair";
    private static final String googActiveConnection_true = "[googActiveConnection: true]";
    private static final String audioOutputLevel = "audioOutputLevel";
    private static final String audioInputLevelStr = "audioInputLevel";

    private static final String googJitterReceived = "googJitterReceived";
    private static final String googFirsReceived = "googFirsReceived";
    private static final String googRenderDelayMs = "googRenderDelayMs";
    private static final String codecImplementationName = "codecImplementationName";

    private static final String localcandidate = "localcandidate";
    private static final String networkType = "networkType";
    private static final String ipAddress = "ipAddress";

    private static final String VideoBwe = "VideoBwe";
    private static final String googLocalAddress = "googLocalAddress";
    private static final String googAvailableSendBandwidth = "googAvailableSendBandwidth";
    private static final String googAvailableReceiveBandwidth = "googAvailableReceiveBandwidth";
    private static final String packetsDiscardedOnSend = "packetsDiscardedOnSend";

    private static final String googNacksReceived = "googNacksReceived";
    private static final String googPlisReceived = "googPlisReceived";
    private static final String googLocalCandidateType = "googLocalCandidateType";

    /**
     * Static, so every parser shares one listener. Each posted Runnable reads it again because it
     * may be unregistered before the UI handler runs.
     */
    public static RongRTCStatusReportListener eventsListener = null;
    /**
     * Result of the previous pass and the baseline for every interval bitrate and loss; it is
     * replaced at the end of each parse.
     */
    private StatusReport preStatusReport = new StatusReport();

    /**
     * Parses with callbacks enabled, runs threshold reporting on the result, then posts audio
     * levels to the UI thread. userIdTrackIdMap is keyed by track id and yields the user id.
     */
    public void parse(final StatsReport[] reports, final HashMap<String, String> userIdTrackIdMap) {
        StatusReport statusReport = parseStatusReport(reports, userIdTrackIdMap, false);
        reportLog(statusReport);

        if (eventsListener != null) {
            // The Runnable passes the shared audioReceivedLevel map itself, so the listener sees
            // whatever the map holds when the UI thread runs, possibly values from a later pass.
            CenterManager.getInstance().getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (eventsListener != null) {
                        RongRTCStatusReportListener listener = eventsListener;
                        listener.onAudioReceivedLevel(audioReceivedLevel);
                        listener.onAudioInputLevel(audioInputLevel);
                    }
                }
            });
        }
    }

    /**
     * Ids of receive tracks already reported with no bitrate. Keeping them means each stall and
     * each recovery is reported once; being static, the list is shared across instances.
     */
    private static List<String> reportedIds = new ArrayList<>();

    /**
     * Sends beans from all four maps, send and receive, audio and video, through the monitoring
     * checks.
     */
    private static void reportLog(StatusReport report) {
        reportPacketLostRate(report.statusVideoSends);
        reportPacketLostRate(report.statusAudioSends);
        reportPacketLostRate(report.statusAudioRcvs);
        reportPacketLostRate(report.statusVideoRcvs);
    }

    /**
     * Reports every track whose interval loss is above 25 percent, on every pass. For receive
     * tracks it also reports the first pass with bitrate 0 or less and records the id. It reports
     * again, and forgets the id, on the first later pass with a positive bitrate. For example,
     * bitrates 0, 0, 120 for one id give reports on the first and third passes only.
     */
    private static void reportPacketLostRate(HashMap<String, StatusBean> map) {
        if (null == map || map.isEmpty()) {
            return;
        }

        for (StatusBean bean : map.values()) {
            if (bean.packetLostRate > 25) {
                ReportUtil.libStatus(ReportUtil.TAG.MONITORLOSSSTAT, "trackId|packetLostRate|isSend", bean.id, bean.packetLostRate, bean.isSend);
            }

            if (!bean.isSend) {
                if (bean.bitRate <= 0 && !contains(bean.id)) {
                    ReportUtil.libStatus(ReportUtil.TAG.MONITORRECEIVESTAT, "trackId|bitRate", bean.id, bean.bitRate);
                    reportedIds.add(bean.id);
                } else {
                    if (bean.bitRate > 0 && contains(bean.id)) {
                        ReportUtil.libStatus(ReportUtil.TAG.MONITORRECEIVESTAT, "trackId|bitRate", bean.id, bean.bitRate);
                        // Breaking right after remove ends the loop, so the list is not iterated
                        // again after it changes.
                        for (String id : reportedIds) {
                            if (TextUtils.equals(id, bean.id)) {
                                reportedIds.remove(id);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search of reportedIds by equals on the given id, so a null id would throw here.
     */
    private static boolean contains(String id) {
        for (String reportedId : reportedIds) {
            if (id.equals(reportedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses without posting onConnectionStats, but it still replaces preStatusReport and the
     * last-time receive totals. That shifts the baseline the next parse measures its intervals
     * from.
     */
    public StatusReport getParseResult(final StatsReport[] reports, final HashMap<String, String> userIdTrackIdMap) {
        return parseStatusReport(reports, userIdTrackIdMap, true);
    }

    /**
     * Walks every report once, filling beans and report-wide fields by report type. It then
     * computes overall receive loss and per-stream bitrate and loss against the previous result,
     * posts the result unless disabled, and stores it as the new baseline.
     */
    private StatusReport parseStatusReport(final StatsReport[] reports, final HashMap<String, String> userIdTrackIdMap, boolean disableCallBack) {
        // Receive totals are summed across reports, so they must start from zero each pass.
        packetSendLossRate = 0;
        packetRcvLossRate = 0;
        packetsRcv = 0;
        packetsRcvLost = 0;

        final StatusReport statusReport = new StatusReport();
        statusReport.bitRateRcv = 0;
        statusReport.bitRateSend = 0;

        // Each report has its own try, so a parse error logs and abandons only the rest of that
        // report; the loop goes on to the next one.
        for (StatsReport statsReport : reports) {
            try {
                // Reset for each report; when a report has no googTrackId value, the bean's id
                // stays the empty string.
                String trackId = "";
                if (statsReport.type.equals(ssrc)) {

                    //接收端统计信息
                    if (statsReport.toString().contains(packetsReceived)) {
                        // A report counts as receive side when its string form mentions
                        // packetsReceived. The send check below is a separate if, not an else.
                        StatusBean statusBean = new StatusBean();
                        statusBean.isSend = false;
                        for (StatsReport.Value value : statsReport.values) {
                            switch (value.name) {
                                case googTrackId: //trackId
                                    trackId = value.value;
                                    break;
                                case googCodecName:
                                    statusBean.codecName = value.value;
                                    break;
                                case mediaType:
                                    statusBean.mediaType = value.value;
                                    break;
                                case googRtt:
                                    statusBean.rtt = toLong(value.value);
                                    break;
                                case bytesReceived:
                                    // Cumulative bytes converted to kilobits, for example 128000
                                    // bytes times 8 over 1024 gives 1000. The value is widened to
                                    // long first so the multiply cannot overflow int.
                                    statusBean.totalBitRate = (int) ((long) toLong(value.value) * 8 / 1024);
                                    break;
                                case googFrameRateReceived:
                                    statusBean.frameRate = toLong(value.value);
                                    break;
                                case googFrameWidthReceived:
                                    statusBean.frameWidth = toLong(value.value);
                                    break;
                                case googFrameHeightReceived:
                                    statusBean.frameHeight = toLong(value.value);
                                    break;
                                case packetsLost:
                                    statusBean.packetsLost = toLong(value.value);
                                    // Also added into the pass-wide packetsRcvLost for the overall
                                    // receive loss rate.
                                    packetsRcvLost = packetsRcvLost + toLong(value.value);
                                    break;
                                case packetsReceived:
                                    statusBean.packets = toLong(value.value);
                                    packetsRcv = packetsRcv + toLong(value.value);
                                    break;
                                case googJitterReceived:
                                    statusBean.googJitterReceived = toLong(value.value);
                                    break;
                                case googFirsReceived:
                                    statusBean.googFirsReceived = toLong(value.value);
                                    break;
                                case googRenderDelayMs:
                                    statusBean.googRenderDelayMs = toLong(value.value);
                                    break;
                                case audioOutputLevel:
                                    int logarithm = Integer.valueOf(value.value) / 1000;
                                    statusBean.audioOutputLevel = String.valueOf(currentLevel[logarithm]);
                                    break;
                                case codecImplementationName:
                                    statusBean.codecImplementationName = value.value;
                                    break;
                                case googNacksReceived:
                                    statusBean.googNacksReceived = value.value;
                                    break;
                                case googPlisReceived:
                                    statusBean.googPlisReceived = value.value;
                                    break;
                            }
                        }
                        // A track missing from the map keeps a null uid.
                        if (userIdTrackIdMap.containsKey(trackId)) {
                            statusBean.uid = userIdTrackIdMap.get(trackId);
                        }
                        statusBean.id = trackId;
                        if (statsReport.toString().contains(mediaType_audio)) {
                            if (statusReport.statusAudioRcvs.get(statusBean.id) == null) {
                                statusReport.statusAudioRcvs.put(statusBean.id, statusBean);
                            } else {//若该流已存在则把值累加放到Map中
                                // Only totalBitRate and packetsLost are added to the earlier
                                // bean's values; packets is not summed, so it holds only this
                                // later report's count.
                                statusBean.totalBitRate += statusReport.statusAudioRcvs.get(statusBean.id).totalBitRate;
                                statusBean.packetsLost += statusReport.statusAudioRcvs.get(statusBean.id).packetsLost;
                                statusReport.statusAudioRcvs.put(statusBean.id, statusBean);
                            }
                        } else {
                            if (statusReport.statusVideoRcvs.get(statusBean.id) == null) {
                                statusReport.statusVideoRcvs.put(statusBean.id, statusBean);
                            } else {//若该流已存在则把值累加放到Map中
                                statusBean.totalBitRate += statusReport.statusVideoRcvs.get(statusBean.id).totalBitRate;
                                statusBean.packetsLost += statusReport.statusVideoRcvs.get(statusBean.id).packetsLost;
                                statusReport.statusVideoRcvs.put(statusBean.id, statusBean);
                            }
                        }
                    }

                    //发送端统计信息
                    if (statsReport.toString().contains(packetsSentStr)) {
                        // Send side parses the same way, but uid is the local user, and a repeated
                        // track id simply replaces the earlier bean.
                        StatusBean statusBean = new StatusBean();
                        statusBean.isSend = true;
                        for (StatsReport.Value value : statsReport.values) {
                            switch (value.name) {
                                case googCodecName:
                                    statusBean.codecName = value.value;
                                    break;
                                case googTrackId:
                                    trackId = value.value;
                                    break;
                                case mediaType:
                                    statusBean.mediaType = value.value;
                                    break;
                                case googFrameHeightSent:
                                    statusBean.frameHeight = toLong(value.value);
                                    break;
                                case googFrameRateSent:
                                    statusBean.frameRate = toLong(value.value);
                                    break;
                                case googFrameWidthSent:
                                    statusBean.frameWidth = toLong(value.value);
                                    break;
                                case googRtt:
                                    statusBean.rtt = toLong(value.value);
                                    break;
                                case bytesSent:
                                    statusBean.totalBitRate = (int) ((long) toLong(value.value) * 8 / 1024);
                                    break;
                                case packetsLost:
                                    statusBean.packetsLost = toLong(value.value);
                                    // Unlike the receive totals, these two are overwritten rather
                                    // than summed, so they hold the last send report's values.
                                    packetsSendLost = toLong(value.value);
                                    break;
                                case packetsSentStr:
                                    statusBean.packets = toLong(value.value);
                                    packetsSent = toLong(value.value);
                                    break;
                                case googJitterReceived:
                                    statusBean.googJitterReceived = toLong(value.value);
                                    break;
                                case googFirsReceived:
                                    statusBean.googFirsReceived = toLong(value.value);
                                    break;
                                case codecImplementationName:
                                    statusBean.codecImplementationName = value.value;
                                    break;
                                case googNacksReceived:
                                    statusBean.googNacksReceived = value.value;
                                    break;
                                case googPlisReceived:
                                    statusBean.googPlisReceived = value.value;
                                    break;
                            }
                        }
                        statusBean.id = trackId;
                        statusBean.uid = CenterManager.getInstance().getUserId();
                        if (statsReport.toString().contains(mediaType_audio)) {
                            statusReport.statusAudioSends.put(statusBean.id, statusBean);
                        } else {
                            statusReport.statusVideoSends.put(statusBean.id, statusBean);
                        }
                    }
                }

                //本端带宽统计信息
                if (statsReport.type.equals(googCandidatePair) && statsReport.toString().contains(googActiveConnection_true)) {
                    // Only the active candidate pair supplies connection bitrates and rtt.
                    // bitRateRcv and bitRateSend are kilobits since the previous pass; for
                    // example, totals of 3000 then 3500 give 500.
                    for (StatsReport.Value value : statsReport.values) {
                        if (value.name.equals(bytesReceived)) {
                            statusReport.bitRateTotalRcv = (int) ((long) toLong(value.value) * 8 / 1024);
                            statusReport.bitRateRcv = statusReport.bitRateTotalRcv - preStatusReport.bitRateTotalRcv;
                        }

                        if (value.name.equals(bytesSent)) {
                            statusReport.bitRateTotalSend = (int) ((long) toLong(value.value) * 8 / 1024);
                            statusReport.bitRateSend = statusReport.bitRateTotalSend - preStatusReport.bitRateTotalSend;
                        }

                        if (value.name.equals(googRtt)) {
                            statusReport.rtt = toLong(value.value);
                        }
                    }
                }

                //音量信息统计
                if (statsReport.type.equals(ssrc) && statsReport.toString().contains(mediaType_audio)) {
                    if (statsReport.toString().contains(packetsReceived)) { //音量接收端信息统计
                        // Levels are collected here apart from the bean parsing above, keyed by
                        // user id for the listener.
                        StatusRecvAudio statusReportRecv = new StatusRecvAudio();
                        for (StatsReport.Value value : statsReport.values) {
                            switch (value.name) {
                                case googTrackId:
                                    statusReportRecv.googTrackId = value.value;
                                    break;
                                case audioOutputLevel:
                                    int logarithm = Integer.valueOf(value.value) / 1000; //线性值除以1000后查表得到音量等级
                                    statusReportRecv.audioOutputLevel = String.valueOf(currentLevel[logarithm]);
                                    break;
                            }
                        }

                        // When the track id is not in the map, the level is stored under a null
                        // key, which HashMap allows.
                        statusReportRecv.userID = userIdTrackIdMap.get(statusReportRecv.googTrackId);
                        audioReceivedLevel.put(statusReportRecv.userID, statusReportRecv.audioOutputLevel);

                    }

                    if (statsReport.toString().contains(packetsSentStr)) { //音量发送端信息统计
                        StatusAudio statusReportAudio = new StatusAudio();
                        for (StatsReport.Value value : statsReport.values) {
                            if (value.name.equals(audioInputLevelStr)) {
                                int logarithm = Integer.valueOf(value.value) / 1000;
                                statusReportAudio.audioInputLevel = String.valueOf(currentLevel[logarithm]);
                            }
                        }

                        // Overwritten by each audio send report, so with several such reports the
                        // last one wins.
                        audioInputLevel = statusReportAudio.audioInputLevel;
                    }
                }

                //ip
                if (statsReport.type.equals(googCandidatePair)) {
                    // Runs for every candidate pair, active or not. ipAddress is taken from
                    // googLocalAddress only when the same pair's local candidate type is prflx.
                    // packetsDiscardedOnSend keeps the last pair's value.
                    for (StatsReport.Value value : statsReport.values) {
                        switch (value.name) {
                            case googLocalAddress:
                                // Scans the whole value list again, so the result does not depend
                                // on whether the type comes before or after the address.
                                for (StatsReport.Value tmp : statsReport.values) {
                                    if (TextUtils.equals(googLocalCandidateType, tmp.name)) {
                                        if (TextUtils.equals("prflx", tmp.value)) {
                                            statusReport.ipAddress = value.value;
                                        }
                                    }
                                }
                                break;
                            case packetsDiscardedOnSend:
                                statusReport.packetsDiscardedOnSend = value.value;
                                break;
                        }
                    }
                }

                //网路类型
                if (statsReport.type.equals(localcandidate)) {
                    // Loopback candidates are skipped; with several local candidates, the last
                    // non-loopback type wins.
                    for (StatsReport.Value value : statsReport.values) {
                        switch (value.name) {
                            case networkType:
                                if (!TextUtils.equals("loopback", value.value)) {
                                    statusReport.networkType = value.value;
                                }
                                break;
                        }
                    }
                }

                //gcc
                if (statsReport.type.equals(VideoBwe)) {
                    // Available send and receive bandwidth estimates are copied as raw strings.
                    for (StatsReport.Value value : statsReport.values) {
                        switch (value.name) {
                            case googAvailableReceiveBandwidth:
                                statusReport.googAvailableReceiveBandwidth = value.value;
                                break;
                            case googAvailableSendBandwidth:
                                statusReport.googAvailableSendBandwidth = value.value;
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                FinLog.e("StatusReportParser", e.getMessage());
            }

        }

        //整体丢包率
        if (packetsRcv - packetsRcv_lastTime >= 0 && packetsRcvLost - packetsRcvLost_lastTime >= 0) {
            if (packetsRcv - packetsRcv_lastTime == 0) {
                packetRcvLossRate = 100;
            } else {
                packetRcvLossRate = (packetsRcvLost - packetsRcvLost_lastTime) * 100 / (packetsRcv - packetsRcv_lastTime + packetsRcvLost - packetsRcvLost_lastTime);
            }
        }
        // Stored even after a negative delta, so the next interval starts from this pass's totals.
        packetsRcv_lastTime = packetsRcv;
        packetsRcvLost_lastTime = packetsRcvLost;

        //计算每条流的码率和丢包率
        for (Map.Entry<String, StatusBean> entry : statusReport.statusVideoRcvs.entrySet()) {
            StatusBean statusBean = entry.getValue();
            // Null for a track not seen in the previous result; loss is then 0 and bitrate is the
            // whole cumulative total.
            StatusBean preStatusBean = preStatusReport.statusVideoRcvs.get(entry.getKey());

            // When the active pair's send total is nonzero but unchanged since the previous pass,
            // receive streams get bitrate 0 and loss 0. Otherwise both come from the deltas
            // against the same track in the previous result.
            if (statusReport.bitRateSend == 0 && statusReport.bitRateTotalSend > 0) {
                statusBean.bitRate = 0;
                statusBean.packetLostRate = 0;
            } else {
                statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
                statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);
            }
        }

        for (Map.Entry<String, StatusBean> entry : statusReport.statusAudioRcvs.entrySet()) {
            StatusBean statusBean = entry.getValue();
            StatusBean preStatusBean = preStatusReport.statusAudioRcvs.get(entry.getKey());
            if (statusReport.bitRateSend == 0 && statusReport.bitRateTotalSend > 0) {
                statusBean.bitRate = 0;
                statusBean.packetLostRate = 0;
            } else {
                statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
                statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);
            }
        }

        for (Map.Entry<String, StatusBean> entry : statusReport.statusVideoSends.entrySet()) {
            StatusBean statusBean = entry.getValue();
            StatusBean preStatusBean = preStatusReport.statusVideoSends.get(entry.getKey());
            statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
            statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);

            // Uses the same unchanged-send-total test as the receive loops, but send streams then
            // get bitrate 0 and loss 100.
            if (statusReport.bitRateSend == 0 && statusReport.bitRateTotalSend > 0) {
                statusBean.bitRate = 0;
                statusBean.packetLostRate = 100;
            } else {
                statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
                statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);
            }
        }

        for (Map.Entry<String, StatusBean> entry : statusReport.statusAudioSends.entrySet()) {
            StatusBean statusBean = entry.getValue();
            StatusBean preStatusBean = preStatusReport.statusAudioSends.get(entry.getKey());
            statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
            statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);

            if (statusReport.bitRateSend == 0 && statusReport.bitRateTotalSend > 0) {
                statusBean.bitRate = 0;
                statusBean.packetLostRate = 100;
            } else {
                statusBean.bitRate = calculateBitRate(statusBean, preStatusBean);
                statusBean.packetLostRate = calculateLossRate(statusBean, preStatusBean);
            }
        }

        // Skipped for getParseResult; the listener is checked again on the UI thread before use.
        if (eventsListener != null && !disableCallBack) {
            CenterManager.getInstance().getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventsListener) {
                        eventsListener.onConnectionStats(statusReport);
                    }
                }
            });

        }

        // Becomes the baseline for the next pass's deltas, whether or not a callback was posted.
        preStatusReport = statusReport;
        return statusReport;
    }

    /**
     * Parses an int despite the name. Null or empty gives 0; anything Integer.valueOf rejects,
     * including counts above Integer.MAX_VALUE, is logged and also gives 0.
     */
    private int toLong(String value) {

        try {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            return Integer.valueOf(value);
        } catch (Exception e) {
            FinLog.e("StatusReportParser", e.getMessage());
        }
        return 0;
    }

    /**
     * Loss over one interval from cumulative counters. For example, packets going from 1000 to
     * 1190 and lost from 10 to 20 give 10 times 100 over 200, which is 5. It returns 0 without a
     * previous bean or when no packets arrived, and abs keeps each delta non-negative.
     */
    private long calculateLossRate(StatusBean status, StatusBean preStatus) { //计算每条流的丢包率
        long lossRate;

        if (null == status || null == preStatus) {
            return 0;
        }

        long packets = Math.abs(status.packets - preStatus.packets);
        long packetsLost = Math.abs(status.packetsLost - preStatus.packetsLost);

        if (packets == 0) {
            lossRate = 0;
        } else {
            lossRate = packetsLost * 100 / (packets + packetsLost);
        }

        return lossRate;
    }

    /**
     * Interval bitrate is the rise in cumulative kilobits since the previous bean, so 4000 then
     * 4600 gives 600. A drop gives 0, and without a previous bean the whole positive total is
     * used.
     */
    private long calculateBitRate(StatusBean status, StatusBean preStatus) { //计算每条流的码率
        long bitrate = 0;

        if (preStatus != null) {
            if ((status.totalBitRate - preStatus.totalBitRate) > 0) {
                bitrate = status.totalBitRate - preStatus.totalBitRate;
            }
        } else {
            if (status.totalBitRate > 0) {
                bitrate = status.totalBitRate;
            }
        }

        return bitrate;
    }

    /**
     * Null before any audio send report has been parsed.
     */
    public String getAudioInputLevel() {
        return audioInputLevel;
    }

    /**
     * Replaces the single static listener, so one registration affects every parser instance.
     */
    public static void registerStatusReportListener(RongRTCStatusReportListener listener) {
        if (eventsListener != listener) {
            eventsListener = listener;
        }
    }

    /**
     * Clears the listener only when it is the one passed, so an old unregister cannot remove a
     * newer listener.
     */
    public static void unRegisterStatusReportListener(RongRTCStatusReportListener listener) {
        if (eventsListener == listener) {
            eventsListener = null;
        }
    }
}
