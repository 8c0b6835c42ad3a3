/*
 * Routes PCM byte arrays through a native audio-track handler in two independent streams, one for
 * the KTV track and one for local playback. createAudioTrackHandler obtains a native handle. Each
 * handle call then copies the input into a direct buffer already registered with the native side,
 * has native code process it, and copies the reported number of bytes back out.
 * destroyAudioTrackHandler releases the handle and drops both buffers, after which the handle
 * methods return their input unchanged until a new handler is created.
 */
package cn.rongcloud.rtc.support.audio;

import android.util.Log;

import cn.rongcloud.rtc.plugin.support.RCAudioChannelHandler;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RCAudioChannelHandler 混音实现类
 */
public class RCAudioChannelHandlerImpl implements RCAudioChannelHandler {

    private String TAG = "RCAudioChannelHandlerImpl";

    // jni 返回数据保持
    private long nativeAudioTrackJni = 0;
    // 预打开的音轨数据
    private ByteBuffer mKtvAudioDirectBuffer;
    // 数据缓存长度
    private int mKtvBufferSize = 0;
    // 本地播放音轨数据
    private ByteBuffer mPlayAudioDirectBuffer;
    // 数据缓存长度
    private int mPlayBufferSize = 0;

    /**
     * 当前混音通道 jni 是否被成功初始化
     */
    @Override
    public boolean isNativeAudioTrackInit() {
        // A zero handle, the value before create and after destroy, reads as not initialised, and
        // so does a negative one.
        return nativeAudioTrackJni > 0;
    }

    /**
     * 创建混音通道处理器
     */
    @Override
    public void createAudioTrackHandler(){
        Log.d(TAG, "- createAudioTrackHandler()");
        nativeAudioTrackJni = nativeCreateAudioTrackHandler();
        // The report is sent whether or not the returned handle is positive.
        ReportUtil.libStatus(ReportUtil.TAG.INITSWICTHAUDIOCHANNEL,
                "status",
                "- createAudioTrackHandler init");
    }

    /**
     * ktv 音轨数据的混音通道处理
     */
    @Override
    public byte[] handleKtvTrackMode(byte[] pcmBuff, int audioMode){
        byte[] ktvBytes = null;
        // Without a positive handle, or with null or empty input, the input array itself is
        // returned, so callers may use this before create.
        if (nativeAudioTrackJni > 0 && pcmBuff != null && pcmBuff.length > 0) {
            int newKtvBuffSize = pcmBuff.length;
            // 音轨数据裸数据区处理
            if (newKtvBuffSize != mKtvBufferSize) {
                mKtvBufferSize = newKtvBuffSize;
                // A new direct buffer is made only when the frame length changes: two 1920-byte
                // frames reuse one buffer, and a following 3840-byte frame gets a new one.
                mKtvAudioDirectBuffer = ByteBuffer.allocateDirect(mKtvBufferSize).order(ByteOrder.nativeOrder());
                // The later native call receives only a capacity, not the buffer, so each new
                // buffer must be registered here under track type 0 before use.
                nativeCacheDirectBufferAddress(nativeAudioTrackJni, mKtvAudioDirectBuffer, 0);
            }
            // 拷贝当前处理音轨数据
            mKtvAudioDirectBuffer.clear();
            // clear then put writes the whole frame from position 0, and because capacity equals
            // the frame length the buffer is filled exactly.
            mKtvAudioDirectBuffer.put(pcmBuff);
            // jni 处理 ktv 音轨数据
            int ktvBuffSize = nativeHandleKtvTrackMode(nativeAudioTrackJni, audioMode, mKtvAudioDirectBuffer.capacity());
            // 这里判断返回的长度是为了确定此次数据是否被成功处理
            if (ktvBuffSize > 0) {
                // 获取处理后的音轨数据
                ktvBytes = new byte[ktvBuffSize];
                // The result is read back from the same buffer starting at position 0; a count of
                // zero or less skips this and the method returns null rather than the input.
                mKtvAudioDirectBuffer.clear();
                mKtvAudioDirectBuffer.get(ktvBytes);
            }
        } else {
            // 参数无效直接使用原数据
            ktvBytes = pcmBuff;
        }
        return ktvBytes;
    }


    /**
     * 本地会话音轨数据混音通道处理
     */
    @Override
    public byte[] handlePlayTrackMode(byte[] pcmBuff, int audioMode){
        byte[] resultBytes = null;
        if (nativeAudioTrackJni > 0 && pcmBuff != null && pcmBuff.length > 0) {
            int newBuffSize = pcmBuff.length;
            // 音轨数据裸数据区处理
            if (newBuffSize != mPlayBufferSize) {
                mPlayBufferSize = newBuffSize;
                mPlayAudioDirectBuffer = ByteBuffer.allocateDirect(mPlayBufferSize).order(ByteOrder.nativeOrder());
                // Registered as track type 1, apart from the KTV buffer, so the two streams can
                // use different frame sizes without reallocating each other's buffer.
                nativeCacheDirectBufferAddress(nativeAudioTrackJni, mPlayAudioDirectBuffer, 1);
            }
            // 拷贝当前处理音轨数据
            mPlayAudioDirectBuffer.clear();
            mPlayAudioDirectBuffer.put(pcmBuff);
            // jni 处理本地播放音轨数据
            int resultBuffSize = nativeHandlePlayTrackMode(nativeAudioTrackJni, audioMode, mPlayAudioDirectBuffer.capacity());
            // As in the KTV path, a count of zero or less leaves resultBytes null.
            if (resultBuffSize > 0) {
                // 获取处理后的音轨数据
                resultBytes = new byte[resultBuffSize];
                mPlayAudioDirectBuffer.clear();
                mPlayAudioDirectBuffer.get(resultBytes);
            }
        } else {
            // 参数无效直接使用原数据
            resultBytes = pcmBuff;
        }
        return resultBytes;
    }

    /**
     * 销毁音轨混音通道处理器
     */
    @Override
    public void destroyAudioTrackHandler(){
        Log.d(TAG, "- destroyAudioTrackHandler() nativeAudioTrackJni:" + nativeAudioTrackJni);
        if (nativeAudioTrackJni > 0) {
            nativeDestroyAudioTrackHandler(nativeAudioTrackJni);
        }
        // The handle is zeroed even when it was not positive, so later handle calls fall back to
        // returning their input.
        nativeAudioTrackJni = 0;
        // No non-empty frame has length 0, so resetting both sizes forces the next frame to
        // allocate a buffer and register it with whatever native handle is created next.
        mKtvBufferSize = 0;
        mPlayBufferSize = 0;
        if (mKtvAudioDirectBuffer != null) {
            mKtvAudioDirectBuffer.clear();
            mKtvAudioDirectBuffer = null;
        }
        if (mPlayAudioDirectBuffer != null) {
            mPlayAudioDirectBuffer.clear();
            mPlayAudioDirectBuffer = null;
        }
        ReportUtil.libStatus(ReportUtil.TAG.DESTROYSWICTHAUDIOCHANNEL,
                "status",
                "- destroyAudioTrackHandler unInit");
    }

    /*
     * jni 接口函数
     */

    private native long nativeCreateAudioTrackHandler();

    private native void nativeCacheDirectBufferAddress(long nativeHandleJni, ByteBuffer audioDirectBuffer, int audioTrackType);

    /**
     * Its result is used as the count of processed bytes now at the start of the registered KTV
     * buffer.
     */
    private native int nativeHandleKtvTrackMode(long nativeHandleJni, int audioMode, int directBufferCapcity);

    private native int nativeHandlePlayTrackMode(long nativeHandleJni, int audioMode, int directBufferCapcity);

    private native void nativeDestroyAudioTrackHandler(long nativeHandleJni);
}
