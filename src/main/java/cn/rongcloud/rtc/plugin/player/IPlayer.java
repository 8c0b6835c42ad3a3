/*
 * Declares a player that prepares a remote URL into an RCRTCBaseView, switches to backup addresses
 * with a reconnect count, controls playback, and releases or quits its looper.
 */
package cn.rongcloud.rtc.plugin.player;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

public interface IPlayer {

    void prepare(String remoteUrl, RCRTCBaseView view, int videoFps, int startOnPrepared, IPlayerPrepareListener playerPrepareListener);

    void switchPlaybackAddress(String backupPlayUrls, int nReconnectTime, IPlayerPrepareListener playerPrepareListener);

    void release();

    void start();

    void pause();

    void restore(final String path, IPlayerPrepareListener playerPrepareListener);

    void quitLooper();
}
