package cn.rongcloud.rtc.plugin.quic;

import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;

/**
 * The transport the app hands to RTCEngineImpl.setQuic; quality reports and log files are sent
 * through it.
 */
public abstract class AbstractQuic {

    public abstract void request(boolean enableDebugLog, Request request, HttpClient.ResultCallback callback);
}
