/*
 * Shared request path, session-store keys and times for detection; all times are in milliseconds.
 */
package cn.rongcloud.rtc.detector;

public class DetectorConst {

    public static final String HOST_RTC_DETECTOR_SERVERS = "/rtc/detector/servers";

    public static final String KEY_DETECTOR_MEDIA_SERVER_DATA = "detector_media_server_data";

    public static final long MINUTE = 60 * 1000L;

    public static final String KEY_DETECTOR_CACHE_TIME_OUT = "detector_cache_time_out";
    /**
     * Two hours, 2 * 60 * 60000 = 7,200,000 ms, used when the stored server interval is 0.
     */
    public static final long DETECTOR_CACHE_TIME = 2 * 60 * MINUTE;
    public static final String KEY_DETECTOR_CACHE_NTP = "detector_cache_ntp";
    public static final String KEY_DETECTOR_CACHE_MEDIA = "detector_cache_media";


}
