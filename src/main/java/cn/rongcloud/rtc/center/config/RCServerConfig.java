/*
 * Keeps one process-wide Config, a RongServerConfig subclass, behind static accessors that share
 * the class lock. saveConfig parses server JSON into a fresh Config and swaps it in. If saveConfig
 * has not run yet, the getters lazily build a Config from the locally stored values, using the
 * session manager singleton.
 */
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.config.RongServerConfig;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

/**
 * 服务端下发的 RTC 配置。解析和本地保存沿用 RongServerConfig，下次启动时仍可读取
 */
public class RCServerConfig {

    private static Config sConfig;

    /**
     * 按 RongServerConfig 的键解析 JSON，并保存到本地
     */
    public static synchronized void saveConfig(RongRTCSessionManager sessionManager, String data) {
        // The new Config is filled completely before it is assigned. Because saveConfig and
        // getConfig hold the same class lock, readers never see a half-parsed instance.
        Config config = new Config(sessionManager);
        new RongServerConfig.RongServerConfigAdapter(config).valueFromJson(data);
        sConfig = config;
    }

    private static synchronized Config getConfig() {
        if (sConfig == null) {
            sConfig = new Config(RongRTCSessionManager.getInstance());
        }
        return sConfig;
    }

    public static int getAudioSampleRate() {
        return getConfig().getAudioSampleRate();
    }

    public static int getAudioSource() {
        return getConfig().getAudioSource();
    }

    public static boolean isStereo() {
        return getConfig().isStereo();
    }

    static int getAudioBitrate() {
        return getConfig().getAudioBitRate();
    }

    /**
     * 创建时即从本地读取上次保存的值，没有时取默认值
     */
    private static class Config extends RongServerConfig {
        Config(RongRTCSessionManager sessionManager) {
            super(null, sessionManager);
            initWithDefault();
        }
    }
}
