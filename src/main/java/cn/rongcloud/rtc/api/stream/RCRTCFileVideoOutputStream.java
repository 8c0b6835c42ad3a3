package cn.rongcloud.rtc.api.stream;

/**
 * 以本地或网络视频文件为源的视频流，文件中的音频混入麦克风流
 */
public interface RCRTCFileVideoOutputStream extends RCRTCVideoOutputStream {
}
