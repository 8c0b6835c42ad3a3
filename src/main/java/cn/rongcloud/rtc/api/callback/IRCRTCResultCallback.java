/*
 * Success-or-failure callback whose onSuccess carries no data; failures arrive through the
 * inherited onFailed.
 */
package cn.rongcloud.rtc.api.callback;

public interface IRCRTCResultCallback extends IRCRTCFailedCallback {

    void onSuccess();
}
