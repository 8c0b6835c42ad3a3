/*
 * Mixing callbacks where the end of the mix and state changes with a reason must be handled. The
 * deprecated state-only overload and the progress report are empty by default.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;

public abstract class RCRTCAudioMixingStateChangeListener {

    /**
     * 混音结束
     */
    public abstract void onMixEnd();

    public abstract void onStateChanged(RCRTCAudioMixer.MixingState state, RCRTCAudioMixer.MixingStateReason reason);

    @Deprecated
    public void onStateChanged(RCRTCAudioMixer.MixingState state) {
    }

    /**
     * @param progress 播放进度 0 ~ 1
     */
    public void onReportPlayingProgress(float progress) {
    }
}
