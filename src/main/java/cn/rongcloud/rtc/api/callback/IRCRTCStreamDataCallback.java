/*
 * Callback for data delivered in pieces, ending in completion or failure.
 */
package cn.rongcloud.rtc.api.callback;

/**
 * 分段返回数据的回调，每段数据回调一次 onData，全部返回后回调 onComplete
 */
public interface IRCRTCStreamDataCallback<T> extends IRCRTCFailedCallback {

    void onData(T data);

    void onComplete();
}
