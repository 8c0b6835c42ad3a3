package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.engine.report.StatusReport;

import java.util.HashMap;

public interface RongRTCStatusReportListener {
    /**
     * Callback for connection statistics such as bitrate
     *
     * @param reportInfo connection statistics information
     */
    void onConnectionStats(StatusReport reportInfo);

    /**
     * The local level arrives as a String, and received levels arrive as a String-to-String map.
     */
    void onAudioInputLevel(String str);

    void onAudioReceivedLevel(HashMap<String, String> map);

}
