package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;

/**
 * Handle for one room's live session. URL and mix changes are asynchronous: results arrive through
 * the callbacks, and the URL methods deliver a String[] rather than return a value.
 */
public interface RCRTCLiveInfo {

    String getRoomId();

    /**
     * 已经废弃
     *
     * @return 直播地址
     */
    @Deprecated
    String getLiveUrl();

    String getUserId();

    /**
     * 当前直播可以更新推流地址
     *
     * @param url      推流地址
     */
    void addPublishStreamUrl(String url, IRCRTCResultDataCallback<String[]> callback);

    /**
     * 是否开启cdn
     *
     * @param enabled  为true 组件内推cdn， false为使用mcu服务推cdn
     */
    void enableInnerCDN(boolean enabled, IRCRTCResultCallback callback);

    /**
     * 移除推流地址
     *
     * @param url      推流地址
     */
    void removePublishStreamUrl(String url, IRCRTCResultDataCallback<String[]> callback);

    /**
     * 设置合流配置
     */
    void setMixConfig(RCRTCMixConfig mixConfig, IRCRTCResultCallback callback);

}
