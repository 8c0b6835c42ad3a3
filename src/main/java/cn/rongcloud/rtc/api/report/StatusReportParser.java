/*
 * Builds the public StatusReport by copying the engine parser's result field by field, turning
 * null text fields into empty strings. It then scans the raw ssrc entries for per-track end-to-end
 * delay. Delays go into a static concurrent map shared by all instances, and entries stay until
 * removeTrack drops them.
 */
package cn.rongcloud.rtc.api.report;

import cn.rongcloud.rtc.core.StatsReport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在 engine.report.StatusReportParser 的解析结果上补齐新版本的字段，并记录各接收轨道的端到端延时
 */
public class StatusReportParser extends cn.rongcloud.rtc.engine.report.StatusReportParser {

    private static final String ssrc = "ssrc";
    private static final String googTrackId = "googTrackId";
    private static final String rongE2eDelayMs = "rongE2eDelayMs";

    /**
     * Static, so a track's delay outlives any parser instance; the concurrent map lets the getter
     * run on any thread.
     */
    private static final Map<String, Integer> sE2eDelays = new ConcurrentHashMap<>();

    /**
     * @return 最近一次统计中该轨道的端到端延时（毫秒），没有时为 -1
     */
    public static int getRongE2eDelayByTrackId(String trackId) {
        // A null id is treated as missing, because ConcurrentHashMap rejects null keys.
        Integer delay = trackId == null ? null : sE2eDelays.get(trackId);
        return delay == null ? -1 : delay;
    }

    static void removeTrack(String trackId) {
        sE2eDelays.remove(trackId);
    }

    /**
     * The map is passed straight to getParseResult; RTCStatusReportManager supplies its
     * track-id-to-user-id map here.
     */
    public StatusReport parseReport(StatsReport[] reports, HashMap<String, String> userIdTrackIdMap) {
        cn.rongcloud.rtc.engine.report.StatusReport result = getParseResult(reports, userIdTrackIdMap);
        StatusReport report = new StatusReport();
        report.bitRateSend = result.bitRateSend;
        report.bitRateRcv = result.bitRateRcv;
        report.bitRateTotalSend = result.bitRateTotalSend;
        report.bitRateTotalRcv = result.bitRateTotalRcv;
        report.rtt = result.rtt;
        report.ipAddress = result.ipAddress == null ? "" : result.ipAddress;
        report.networkType = result.networkType;
        report.packetsDiscardedOnSend = result.packetsDiscardedOnSend == null ? "" : result.packetsDiscardedOnSend;
        report.googAvailableReceiveBandwidth = result.googAvailableReceiveBandwidth;
        report.googAvailableSendBandwidth = result.googAvailableSendBandwidth;
        // The new fields mirror the goog bandwidth values, with null mapped to an empty string.
        report.availableReceiveBandwidth = result.googAvailableReceiveBandwidth == null ? "" : result.googAvailableReceiveBandwidth;
        report.availableSendBandwidth = result.googAvailableSendBandwidth == null ? "" : result.googAvailableSendBandwidth;
        report.statusAudioSends = result.statusAudioSends;
        report.statusVideoSends = result.statusVideoSends;
        report.statusAudioRcvs = result.statusAudioRcvs;
        report.statusVideoRcvs = result.statusVideoRcvs;
        // Runs only after the copy succeeds, so an exception from getParseResult leaves the cached
        // delays unchanged.
        parseE2eDelay(reports);
        return report;
    }

    private void parseE2eDelay(StatsReport[] reports) {
        for (StatsReport statsReport : reports) {
            if (!ssrc.equals(statsReport.type)) {
                continue;
            }
            String trackId = null;
            String delay = null;
            // Every value is scanned; when a name appears twice, the last one wins.
            for (StatsReport.Value value : statsReport.values) {
                if (googTrackId.equals(value.name)) {
                    trackId = value.value;
                } else if (rongE2eDelayMs.equals(value.name)) {
                    delay = value.value;
                }
            }
            // An entry missing either field leaves the previous delay for that track unchanged.
            if (trackId != null && delay != null) {
                try {
                    // Non-integer text such as "12.5" makes parseInt throw; the error is printed
                    // and that track is skipped.
                    sE2eDelays.put(trackId, Integer.parseInt(delay));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
