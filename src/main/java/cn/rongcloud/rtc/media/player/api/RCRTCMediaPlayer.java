/*
 * A public media player whose every interface method forwards unchanged to one
 * RCMediaPlayerWrapper built in the constructor. Each int code, list or view comes back from that
 * wrapper as is. The facade keeps no state beyond that delegate, so call order, argument checks
 * and listener handling are whatever the wrapper enforces.
 */
package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;
import cn.rongcloud.rtc.media.player.impl.RCMediaPlayerWrapper;

import java.util.ArrayList;

/**
 * 融云实时音视频 媒体播放器，支持 本地/网络 音视频文件播放。
 */
public class RCRTCMediaPlayer implements IRCRTCMediaPlayer {

    /**
     * Final, so the same wrapper stays in place for the object's whole life, even after destroy();
     * whether the player can be reused then is up to the wrapper.
     */
    private final IRCRTCMediaPlayer mediaPlayer;

    public RCRTCMediaPlayer() {
        // Each facade builds its own wrapper, so two RCRTCMediaPlayer objects share no player
        // state through this class.
        this.mediaPlayer = new RCMediaPlayerWrapper();
    }

    /**
     * 打开并加载媒体文件，mediaUrl 为统一资源定位符，开启异步机制。不支持重复加载，需要加载新资源先调用 destroy()
     *
     * @param mediaUrl 统一资源定位符
     */
    @Override
    public int open(String mediaUrl) {
        // No null or empty check happens here; the URL goes straight to the wrapper and its int
        // code is returned unchanged.
        return mediaPlayer.open(mediaUrl);
    }

    /**
     * 开始播放
     *
     * @return 成功返回 0，错误返回对应信息
     */
    @Override
    public int play() {
        return mediaPlayer.play();
    }

    /**
     * 暂停当前播放，pause 同时也支持重复调用
     *
     * @return 成功返回 0，错误返回对应信息
     */
    @Override
    public int pause() {
        return mediaPlayer.pause();
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void destroy() {
        mediaPlayer.destroy();
    }

    @Override
    public ArrayList<RCRTCMediaInfo> getStreamInfo() {
        // Returns the wrapper's list without inspecting or filtering it.
        return mediaPlayer.getStreamInfo();
    }

    /**
     * 添加音视频显示任务
     */
    @Override
    public void setVideoView(RCRTCBaseView videoView) {
        mediaPlayer.setVideoView(videoView);
    }

    /**
     * 设置画面如何填充View
     *
     * @param mode 填充方式
     */
    @Override
    public void setRenderMode(RendererCommon.ScalingType mode) {
        mediaPlayer.setRenderMode(mode);
    }

    /**
     * 获得当前video view
     *
     * @return view 失败则为null
     * @hide
     */
    @Override
    public RCRTCBaseView getVideoView() {
        return mediaPlayer.getVideoView();
    }

    /**
     * 设置当前音乐音量（0 ~ 100）
     */
    @Override
    public int setVolume(int volume) {
        // No range check happens here; a value outside 0 to 100, such as 150, reaches the wrapper
        // unchanged.
        return mediaPlayer.setVolume(volume);
    }

    /**
     * 获取当前音量大小（0 ~ 100）
     */
    @Override
    public int getVolume() {
        return mediaPlayer.getVolume();
    }

    /**
     * 注册回调
     */
    @Override
    public void registerEventListener(RCRTCMediaPlayerEventListener eventListener) {
        mediaPlayer.registerEventListener(eventListener);
    }

    /**
     * 解除回调
     */
    @Override
    public void unRegisterEventListener() {
        // Takes no argument, so it cannot pick one listener out of several; it names no particular
        // listener to remove.
        mediaPlayer.unRegisterEventListener();
    }

    /**
     * 注册视频帧
     */
    @Override
    public void registerVideoFrameListener(RCRTCMediaPlayerVideoFrameListener videoFrame) {
        mediaPlayer.registerVideoFrameListener(videoFrame);
    }

    /**
     * 解除视频帧
     */
    @Override
    public void unRegisterVideoFrameListener() {
        mediaPlayer.unRegisterVideoFrameListener();
    }

    /**
     * 注册音频帧任务
     */
    @Override
    public void registerAudioFrameListener(RCRTCMediaPlayerAudioFrameListener listener) {
        mediaPlayer.registerAudioFrameListener(listener);
    }

    /**
     * 解除音频帧任务
     */
    @Override
    public void unRegisterAudioFrameListener() {
        mediaPlayer.unRegisterAudioFrameListener();
    }
}
