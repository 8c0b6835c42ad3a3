/*
 * Immutable video stream config. The four constructor values are returned unchanged by the
 * overridden RCRTCVideoStreamConfig getters, and formatLogString joins them into one line for
 * logging.
 */
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCVideoConfigImpl extends RCRTCVideoStreamConfig {

    private final RCRTCParamsType.RCRTCVideoResolution videoResolution;
    private final RCRTCParamsType.RCRTCVideoFps videoFps;
    private final int minRate;
    private final int maxRate;

    public RCVideoConfigImpl(RCRTCParamsType.RCRTCVideoResolution videoResolution,
                             RCRTCParamsType.RCRTCVideoFps videoFps, int minRate, int maxRate) {
        this.videoResolution = videoResolution;
        this.videoFps = videoFps;
        this.minRate = minRate;
        this.maxRate = maxRate;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoResolution getVideoResolution() {
        return videoResolution;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return videoFps;
    }

    @Override
    public int getMinRate() {
        return minRate;
    }

    @Override
    public int getMaxRate() {
        return maxRate;
    }

    public String formatLogString() {
        // Four fields separated by "|". For example, with minRate 200 and maxRate 900 the string
        // ends in "|200|900"; the first two parts are the toString output of the resolution and
        // fps enums.
        return videoResolution + "|" + videoFps + "|" + minRate + "|" + maxRate;
    }
}
