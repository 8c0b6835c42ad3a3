package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;

import java.util.ArrayList;

/**
 * Playback contract for the media player. open() is asynchronous, so its int return is not the
 * load result; the outcome arrives through RCRTCMediaPlayerEventListener.onPlayerStateChanged as
 * OPEN_COMPLETED or FAILED. A second open() on the same instance is not supported, so call
 * destroy() first. A return of 0 means success and matches RCRTCMediaPlayerError.NONE.
 */
public interface IRCRTCMediaPlayer {

    /**
     * 打开并加载媒体文件，mediaUrl 为统一资源定位符，开启异步机制。不支持重复加载，需要加载新资源先调用 destroy()
     *
     * @param mediaUrl 统一资源定位符
     */
    int open(String mediaUrl);

    /**
     * 开始播放
     *
     * @return 成功返回 0，错误返回对应信息
     */
    int play();

    /**
     * 暂停当前播放，pause 同时也支持重复调用，
     *
     * @return 成功返回 0，错误返回对应信息
     */
    int pause();

    /**
     * 释放播放器资源，可做为销毁功能使用
     */
    void destroy();

    /**
     * 返回媒体属性，必须在open() 之后调用
     *
     * @return 媒体信息
     */
    ArrayList<RCRTCMediaInfo> getStreamInfo();

    /**
     * 添加音视频显示任务
     */
    void setVideoView(RCRTCBaseView videoView);

    /**
     * 设置画面如何填充View
     *
     * @param mode 填充方式
     */
    void setRenderMode(RendererCommon.ScalingType mode);

    /**
     * 获得当前video view
     *
     * @return view 失败则为null
     * @hide
     */
    RCRTCBaseView getVideoView();

    /**
     * 设置当前音乐音量（0 ~ 100）
     *
     * @param volume 音量大小
     * @return 成功返回 0，失败返回对应信息
     */
    int setVolume(int volume);

    /**
     * 获取当前音量大小（0 ~ 100）
     *
     * @return 音量大小
     */
    int getVolume();

    /**
     * 注册播放器事件
     */
    void registerEventListener(RCRTCMediaPlayerEventListener eventListener);

    /**
     * 解除播放器事件
     */
    void unRegisterEventListener();

    /**
     * 注册播放器视频帧
     */
    void registerVideoFrameListener(RCRTCMediaPlayerVideoFrameListener videoFrame);

    /**
     * 解除播放器视频帧
     */
    void unRegisterVideoFrameListener();

    /**
     * 注册播放器音频帧
     */
    void registerAudioFrameListener(RCRTCMediaPlayerAudioFrameListener audioFrame);

    /**
     * 解除播放器音频帧
     */
    void unRegisterAudioFrameListener();
}
