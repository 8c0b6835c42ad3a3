/*
 * Extends the engine stats with available-bandwidth fields that default to empty strings rather
 * than null.
 */
package cn.rongcloud.rtc.api.report;

/**
 * 通话质量统计。收发码率、rtt、各路流的统计沿用 engine.report.StatusReport
 */
public class StatusReport extends cn.rongcloud.rtc.engine.report.StatusReport {

    public String availableReceiveBandwidth = "";
    public String availableSendBandwidth = "";
}
