package cn.rongcloud.rtc.plugin.player;

import cn.rongcloud.rtc.api.stream.RCRTCVideoView;

public interface IPlayer {

    void prepare(String remoteUrl, RCRTCVideoView view, int scalingType, int mirrorMode, IPlayerPrepareListener playerPrepareListener);

    void switchPlaybackAddress(String backupPlayUrls, int nReconnectTime, IPlayerPrepareListener playerPrepareListener);

    void release();

    void start();

    void pause();

    void restore(final String path, IPlayerPrepareListener playerPrepareListener);

    /**
     * PluginUtils.loadPlayerPlugin reads this right after construction and reports it with the
     * load status.
     */
    String getVersion();
}
