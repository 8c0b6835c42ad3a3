/*
 * Result callback without a payload whose success and failure are both re-posted to
 * CenterManager's UI handler, so onUiSuccess and onUiFailed run on that handler's thread.
 */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Ui 通用回返
 */
public abstract class RongRTCResultUICallBack implements RongRTCResultCallBack {
    @Override
    public void onSuccess() {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess();
            }
        });
    }

    @Override
    public void onFailed(final RTCErrorCode errorCode) {
        // errorCode is captured as final so the Runnable can pass it to onUiFailed later.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(errorCode);
            }
        });
    }

    /**
     * Ui 成功
     */
    public abstract void onUiSuccess();

    /**
     * Ui 失败
     *
     * @param errorCode 失败码
     */
    public abstract void onUiFailed(RTCErrorCode errorCode);
}
