/*
 * Gets a probe's outcome: onSuccess with at least one host, otherwise onFailed.
 */
package cn.rongcloud.rtc.sniffer;

/**
 * 探测结果监听，在探测结束的线程上回调
 */
public interface SnifferListener {
    void onSuccess(SnifferInfo snifferInfo);

    void onFailed();
}
