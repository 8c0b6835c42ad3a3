/*
 * Hook handed through changeAudioScenario to switchSpeechMusicMode with the scenario.
 */
package cn.rongcloud.rtc.stream.local;

public interface RongRTCSyncCallBack {
    /**
     * 切换音频场景时执行的同步回调
     */
    void syncActions();
}
