package cn.rongcloud.rtc.stream.local;

/**
 * 本地源监听器
 */
public interface RongRTCLocalSourceListener {

    /**
     * 本地源失败事件回调
     *
     * @param sourceId 源id
     * @param code     状态码
     */
    void onLocalSourceFailedEvent(String sourceId, int code);
}
