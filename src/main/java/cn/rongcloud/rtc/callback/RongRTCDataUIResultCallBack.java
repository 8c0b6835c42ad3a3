/*
 * Implements the raw RongRTCDataResultCallBack, so the result arrives as Object and subclasses
 * must cast it; both outcomes are posted to CenterManager's UI handler before reaching the onUi
 * methods.
 */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Data result call back
 */
public abstract class RongRTCDataUIResultCallBack implements RongRTCDataResultCallBack {
    @Override
    public void onSuccess(final Object data) {
        // data is captured as a final reference and passed as is to onUiSuccess once the handler
        // runs the Runnable.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess(data);
            }
        });
    }

    @Override
    public void onFailed(final RTCErrorCode errorCode) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(errorCode);
            }
        });
    }

    /**
     * On Ui success
     */
    public abstract void onUiSuccess(Object data);

    /**
     * On Ui failed
     *
     * @param errorCode the error code 失败码
     */
    public abstract void onUiFailed(RTCErrorCode errorCode);
}
