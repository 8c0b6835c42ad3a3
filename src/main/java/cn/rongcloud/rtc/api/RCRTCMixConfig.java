/*
 * Mix configuration for the media server; version starts at 2 and has no setter. The CDN-only
 * constructor builds an output holding just the given push URLs, leaving mode at 0 and
 * host_user_id null.
 */
package cn.rongcloud.rtc.api;

import java.util.ArrayList;

/**
 * 直播合流（MCU）配置，序列化为 JSON 后发给媒体服务器
 */
public class RCRTCMixConfig {

    private int version = 2;
    /**
     * 合流布局模式
     */
    private int mode;
    private String host_user_id;
    private MediaConfig output;

    /**
     * With this constructor output stays null until setMediaConfig is called.
     */
    public RCRTCMixConfig() {
    }

    /**
     * 只更新 CDN 推流地址
     */
    public RCRTCMixConfig(ArrayList<MediaConfig.CDNPushUrl> cdnPushUrls) {
        this.output = new MediaConfig();
        this.output.cdn = cdnPushUrls;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getHostUserId() {
        return host_user_id;
    }

    public void setHostUserId(String hostUserId) {
        this.host_user_id = hostUserId;
    }

    public MediaConfig getMediaConfig() {
        return output;
    }

    public void setMediaConfig(MediaConfig mediaConfig) {
        this.output = mediaConfig;
    }

    public static class MediaConfig {
        /**
         * Stored by reference: getCdn returns the very list that was set.
         */
        private ArrayList<CDNPushUrl> cdn;

        public ArrayList<CDNPushUrl> getCdn() {
            return cdn;
        }

        public void setCdn(ArrayList<CDNPushUrl> cdn) {
            this.cdn = cdn;
        }

        public static class CDNPushUrl {
            private String pushurl;

            public CDNPushUrl(String pushUrl) {
                this.pushurl = pushUrl;
            }

            public String getPushUrl() {
                return pushurl;
            }
        }
    }
}
