/*
 * Subclass of AudioTrack that hands each PCM buffer written through write_with_pcm to every
 * registered listener, together with the track's sample rate, channel count and encoding, and then
 * plays it only if playback is switched on. The listeners live in one static map keyed by tag and
 * the playback switch is static too, so both apply to all instances at once.
 */
package cn.rongcloud.rtc.media.player.custom;

import android.media.AudioTrack;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  AudioTrackProxy 类用于定制抽取Player的Pcm数据
 *  使用注意事项：
 *  1、开启抽取时候：调用addListener接口，注意key使用标识，剩下的都和AudioTrack使用一样，需要播放需声明setPlayerAble
 *  2、关闭抽取时候：调用removeListener
 *  3、开启Player的时候：调用setPlayerAble
 */
public class AudioTrackProxy extends AudioTrack {

    /**
     * <pre>
     *     SDK内部将pcm抽取至TAG为key，pcmListener具体实现的IPcmListener中
     * </pre>
     */
    private static Map<String,IPcmListener> mPcmListeners = new ConcurrentHashMap<>();
    /**
     * <pre>
     *     调用AudioTrack类写数据的条件
     * </pre>
     */
    private static boolean playerAble = true;
    /**
     * <pre>
     *      用于标识访问mPcmListeners中元素的读与写控制
     * </pre>
     */
    private static Object lockOb = new Object();

    /**
     * <pre>
     *     添加一个key，外部监听对象，用于访问pcm数据
     * </pre>
     * @param tag key
     * @param pcmListener 用于传输数据到用户侧
     */
    public static void addListener(String tag, IPcmListener pcmListener){
        // The lock orders add and remove calls against each other, but write_with_pcm reads
        // without it; either branch leaves the new listener as the only entry for the tag.
        // ConcurrentHashMap rejects null keys and values, so a null tag or listener throws
        // NullPointerException.
        synchronized (lockOb){
            Log.d("AudioTrackProxy","addListener lock");
            if (null == mPcmListeners.get(tag)) {
                mPcmListeners.put(tag,pcmListener);
            }else{
                mPcmListeners.remove(tag);
                mPcmListeners.put(tag,pcmListener);
            }
            Log.d("AudioTrackProxy","addListener unlock");
        }
    }

    /**
     * <pre>
     *     设置AudioTrack是否启动播放
     * </pre>
     * @param playerAble true 启动播放
     */
    public static void setPlayerAble(boolean playerAble) {
        AudioTrackProxy.playerAble = playerAble;
    }

    /**
     * <pre>
     *     移除一个key
     *     调用使用时机，一般为外部停止媒体文件播放时候
     * </pre>
     * @param tag 媒体文件tag标识
     */
    public static void removeListener(String tag){
        synchronized (lockOb){
            Log.d("AudioTrackProxy","removeListener lock");
            if (null != mPcmListeners.get(tag)) {
                mPcmListeners.remove(tag);
            }
            Log.d("AudioTrackProxy","removeListener unlock");
        }
    }


    public AudioTrackProxy(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    }

    @Override
    public int write(@NonNull byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Plain write goes straight to the track and no listener sees the data.
        return super.write(audioData, offsetInBytes, sizeInBytes);
    }


    public int write_with_pcm(byte[] pcmArr, int offset, int size) {
        // Iteration over the map is weakly consistent, so a listener added or removed during a
        // write may or may not get this buffer; a removal between keySet and get yields null,
        // hence the check.
        for(String key :mPcmListeners.keySet()){
            IPcmListener pcmListener = mPcmListeners.get(key);
            if (null != pcmListener) {
                pcmListener.onWrite(pcmArr, offset, size, getSampleRate(), getChannelCount(), getAudioFormat());
            }
        }
        // Listeners receive the data whether or not it is played; with playback off nothing
        // reaches the track and 0 is returned.
        if (playerAble) {
            return super.write(pcmArr, offset, size);
        }else{
            return 0;
        }
    }

    public interface IPcmListener{
        void onWrite(byte[] pcmArr, int offset, int size, int sampleRateInHz, int channelCount, int audioFormat);
    }
}
