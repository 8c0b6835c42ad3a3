/*
 * Callback with no arguments, invoked on a kick.
 */
package cn.rongcloud.rtc.api.callback;

public interface IRCRTCKickedCallback {

    void onKicked();
}
