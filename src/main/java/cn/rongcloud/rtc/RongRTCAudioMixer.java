package cn.rongcloud.rtc;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

import cn.rongcloud.rtc.core.audio.AudioMixer;

/**
 * 音频混音器
 */
public abstract class RongRTCAudioMixer {

    /**
     * 获取静态实例
     *
     * @return RongRTCAudioMixer instance
     */
    public static RongRTCAudioMixer getInstance() {
        // Delegates to the core AudioMixer, so callers get that implementation rather than
        // building their own subclass.
        return AudioMixer.getInstance();
    }

    /**
     * 开始混音
     *
     * @param filePath 文件路径
     * @param mode     混音规则
     * @param loop     是否循环播放
     * @param cycle    播放周期
     * @return 是否成功开始混音
     */
    public abstract boolean startMix(String filePath, Mode mode, boolean loop, int cycle);

    /**
     * 使用PCM数据进行混音
     *
     * @param data         待混入的数据
     * @param audioType    采样点类型
     * @param dataLength   采样数据长度
     * @param samplingRate 采样率
     * @param numChannel   声道数
     * @param mode         混音规则
     */
    public abstract void write(byte[] data, int audioType, int dataLength, int samplingRate, int numChannel, Mode mode);

    /**
     * 设置音频混音状态变化回调监听器
     */
    public abstract void setAudioMixingStateChangeListener(AudioMixingStateChangeListener listener);

    /**
     * 混入混音音频数据
     *
     * @param mArgPlayback true : 混音音频被播放则混入混音数据; false : 不混入混音数据
     */
    public abstract void setPlayback(boolean mArgPlayback);

    /**
     * 设置混音音量
     */
    public abstract void setMixingVolume(@IntRange(from = 0, to = 100) int mixingVolume);

    /**
     * 获取混音音量
     */
    public abstract int getMixingVolume();

    /**
     * 设置混音播放音量
     */
    public abstract void setPlaybackVolume(@IntRange(from = 0, to = 100) int playbackVolume);

    /**
     * 获取混音播放音量
     */
    public abstract int getPlaybackVolume();

    /**
     * 获取当前播放文件时长
     */
    public abstract int getDurationMillis();

    /**
     * 获取对应文件时长
     */
    public abstract int getDurationMillis(String filePath);

    /**
     * 获取当前播放时间,时间节点百分比
     */
    public abstract float getCurrentPosition();

    /**
     * 跳转播放
     */
    public abstract void seekTo(@FloatRange(from = 0f, to = 1f) float to);

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 继续播放
     */
    public abstract void resume();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 设置音量
     */
    public abstract void setVolume(@IntRange(from = 0, to = 100) int volume);

    /**
     * 混音文件播放状态变化监听器
     */
    public interface AudioMixingStateChangeListener {
        /**
         * Only the end of mixing is reported. There is no callback for start, pause or progress.
         */
        void onMixEnd();
    }

    /**
     * 混音模式
     * <p>
     * MIX ： 采集的麦克风数据会和混音数据进行混合
     * REPLACE ： 采集的麦克风数据会被混音数据替换掉
     */
    public enum Mode {
        /**
         * The same mode type is accepted by both startMix and write, so file-based mixing and raw
         * PCM mixing follow one rule for combining with microphone capture.
         */
        NONE, MIX, REPLACE
    }
}
