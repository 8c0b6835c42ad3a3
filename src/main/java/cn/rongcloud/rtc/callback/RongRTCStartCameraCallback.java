package cn.rongcloud.rtc.callback;

/**
 * 打开摄像头的结果
 */
public interface RongRTCStartCameraCallback {
    /**
     * 成功
     *
     * @param isFrontCamera 是否为前置摄像头
     */
    void onDone(boolean isFrontCamera);

    /**
     * 失败
     *
     * @param errorCode 失败码
     */
    void onError(int errorCode);
}
