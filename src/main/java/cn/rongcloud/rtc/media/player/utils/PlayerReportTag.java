package cn.rongcloud.rtc.media.player.utils;

/**
 * Each value is the middle part of a log tag: PlayerReportUtil joins prefix, tag and suffix, so
 * ON_RECEIVE_SEI_DATA written by libStatus becomes "L-MediaPlayerOnReceiveSei-S". Changing a value
 * changes every tag written under it, so log entries no longer match the old name.
 */
public interface PlayerReportTag {
    //业务日志  MediaPlayerFactory
    //创建RongMediaPlayer
    String CREATE = "MediaPlayerCreate";

    //业务日志  --- MediaPlayer
    //MediaPlayer 开始准备
    String OPEN = "MediaPlayerOpen";
    //MediaPlayer 开始播放
    String PLAY = "MediaPlayerPlay";
    //MediaPlayer 暂停
    String PAUSE = "MediaPlayerPause";
    //MediaPlayer 销毁
    String DESTROY = "MediaPlayerDestroy";
    //MediaPlayer 设置 视频渲染 view
    String SET_VIDEO_VIEW = "MediaPlayerSetVideoView";
    //MediaPlayer 获得 视频渲染 view
    String GET_VIDEO_VIEW = "MediaPlayerGetVideoView";
    //MediaPlayer 设置对应音量
    String SET_VOLUME = "MediaPlayerSetVolume";
    //MediaPlayer 获得当前音量
    String GET_VOLUME = "MediaPlayerGetVolume";
    //MediaPlayer 获得媒体信息
    String GET_MEDIA_INFO = "MediaPlayerGetMediaInfo";
    //MediaPlayer 注册监听回调
    String REGISTER_EVENT_LISTENER = "MediaPlayerRegisterEventListener";
    //MediaPlayer 反注册监听回调
    String UN_REGISTER_EVENT_LISTENER = "MediaPlayerUnRegisterEventListener";
    //MediaPlayer 注册视频帧监听
    String REGISTER_VIDEO_FRAME_LISTENER = "MediaPlayerRegisterVideoFrameListener";
    //MediaPlayer 反注册视频帧监听
    String UN_REGISTER_VIDEO_FRAME_LISTENER = "MediaPlayerUnRegisterVideoFrameListener";
    //MediaPlayer 注册音频帧监听
    String REGISTER_AUDIO_FRAME_LISTENER = "MediaPlayerRegisterAudioFrameListener";
    //MediaPlayer 反注册音频帧监听
    String UN_REGISTER_AUDIO_FRAME_LISTENER = "MediaPlayerUnRegisterAudioFrameListener";


    //状态监听  --- MediaPlayer
    //拉流状态改变通知
    String ON_PLAYER_STATE_CHANGE = "MediaPlayerOnPlayerStateChanged";
    //视频帧宽高发生改变
    String ON_VIDEO_SIZE_CHANGED = "MediaPlayerOnVideoSizeChanged";
    //获取到第一帧视频数据
    String ON_FIRST_VIDEO_FRAME = "MediaPlayerOnFirstVideoFrame";
    //获取到第一帧音频数据
    String ON_FIRST_AUDIO_FRAME = "MediaPlayerOnFirstAudioFrame";
    //收到的 sei 消息的回调
    String ON_RECEIVE_SEI_DATA = "MediaPlayerOnReceiveSei";
}
