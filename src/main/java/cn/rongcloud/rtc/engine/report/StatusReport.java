/*
 * StatusReportParser fills one of these on each parse and keeps the previous instance as the
 * baseline for deltas.
 */
package cn.rongcloud.rtc.engine.report;

import java.util.HashMap;

/**
 * 通话质量统计，按轨道 id 记录各条收发流的 StatusBean
 */
public class StatusReport {
    /**
     * Kilobits since the previous parse, taken only from the active candidate pair. The value is 0
     * when no pair is active.
     */
    public long bitRateSend;
    public long bitRateRcv;
    /**
     * Cumulative kilobits; bitRateSend and bitRateRcv are the differences between two parses.
     */
    public long bitRateTotalSend;
    public long bitRateTotalRcv;
    public int rtt;
    public String ipAddress;
    public String networkType;
    public String packetsDiscardedOnSend;
    public String googAvailableReceiveBandwidth;
    public String googAvailableSendBandwidth;

    /**
     * Each map holds one StatusBean per track id.
     */
    public HashMap<String, StatusBean> statusAudioSends = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoSends = new HashMap<>();
    public HashMap<String, StatusBean> statusAudioRcvs = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoRcvs = new HashMap<>();
}
