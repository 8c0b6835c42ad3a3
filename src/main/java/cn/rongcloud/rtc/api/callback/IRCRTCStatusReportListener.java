/*
 * Stats receiver whose default body ignores each report; override it to consume them.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.StatusReport;

public abstract class IRCRTCStatusReportListener {

    /**
     * 周期回调当前连接的统计数据
     */
    public void onConnectionStats(StatusReport statusReport) {
    }
}
