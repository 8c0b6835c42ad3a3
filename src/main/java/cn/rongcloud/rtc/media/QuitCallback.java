/*
 * Reports whether quitting succeeded, or the error code if it failed.
 */
package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.RTCErrorCode;

public interface QuitCallback {
    void onSuccess();
    void onFailed(RTCErrorCode errorCode);
}
