/*
 * Declares a plugin contract with init and unInit methods and two factory methods returning an
 * audio-channel handler and a watermark filter.
 */
package cn.rongcloud.rtc.plugin;

import cn.rongcloud.rtc.plugin.support.RCAudioChannelHandler;
import cn.rongcloud.rtc.plugin.support.RCWaterMarkFilter;

/**
 * @description: 支持类插件，实现RTC相关的功能逻辑
 */
public interface RtcSupportPlugin {

    void init();

    RCAudioChannelHandler createRCAudioChannelHandler();

    RCWaterMarkFilter createRCWaterMarkFilter();

    void unInit();

}
