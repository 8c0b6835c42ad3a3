/*
 * Reports one of two outcomes, completion or error, without any data.
 */
package cn.rongcloud.rtc.plugin.player;

public interface IPlayerPrepareListener {

    void onCompletion();

    void onError();
}
