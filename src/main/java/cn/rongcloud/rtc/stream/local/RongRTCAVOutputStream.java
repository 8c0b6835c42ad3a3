/*
 * Publishes a local stream. It links one video track to one view, pushes external video frames
 * into a SenderVideoCapture, and sends caller PCM audio to the shared audio mixer. Texture frames
 * and NV21 byte frames become VideoFrames only after getSenderVideoCapture has created the
 * capturer; until then the write methods drop them silently. The track and the view can be set in
 * either order, and local rendering starts when the second one arrives. The two-argument
 * constructor starts a private handler thread, which release stops together with the view, the
 * audio listener, the audio stream and the YUV converter.
 */
package cn.rongcloud.rtc.stream.local;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RongRTCAudioMixer;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.NV21Buffer;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.SenderVideoCapture;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.YuvConverter;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCStream;
import cn.rongcloud.rtc.core.voiceengine.AudioBufferStream;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class RongRTCAVOutputStream extends RongRTCStream {
    private static final String TAG_2 = "RongRTCAVOutputStream";
    protected RongRTCVideoView rongRTCVideoView;
    private VideoTrack videoTrack;
    private final static int MIN_VOL = 0;
    private final static int MAX_VOL = 100;
    private final static int DEFAULT_VOL = 5;
    // 音量 0-100
    private int mVolume = DEFAULT_VOL;
    private SenderVideoCapture senderVideoCapture; // 自定义数据输入，0:外部数据源
    private AudioBufferStream mAudioBufferStream;
    private OnAudioBufferAvailableListener onAudioBufferAvailableListener;
    /**
     * Created eagerly and shared by every texture frame this stream builds, so it must outlive
     * those frames; release frees it.
     */
    private YuvConverter yuvConverter = new YuvConverter();
    /**
     * Only the two-argument constructor sets this, so it stays null after the no-argument
     * constructor; release checks for that.
     */
    private Handler handler;
    /**
     * Defaults are 360x640 and 15 fps; the setters below only store new values and nothing in this
     * class applies them.
     */
    private RongRTCConfig.RongRTCVideoResolution videoResolution = RongRTCConfig.RongRTCVideoResolution.RESOLUTION_360_640;
    private RongRTCConfig.RongRTCVideoFps videoFps = RongRTCConfig.RongRTCVideoFps.Fps_15;

    public RongRTCAVOutputStream() {
    }
    /**
     * 构造方法,MediaType区分音频和视频流
     *
     * @param type
     * @param id
     */
    public RongRTCAVOutputStream(MediaType type, String id) {
        super(null, type);
        // Each stream gets its own thread named after its id; it keeps running until release quits
        // its looper.
        HandlerThread thread = new HandlerThread("Thread_" + id);
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.setTag(id);
    }

    /**
     * 设置本地视频 track，已设置时忽略
     *
     * @param videoTrack
     */
    public void setRongRTCVideoTrack(VideoTrack videoTrack) {
        FinLog.v(TAG_2, "setRongRTCVideoTrack() rongRTCVideoView " + rongRTCVideoView + "videoTrack: " + this.videoTrack);
        // Only the first non-null track is kept; later calls are ignored even with a different
        // track, while a null argument leaves the slot open.
        if (this.videoTrack != null) {
            return;
        }

        this.videoTrack = videoTrack;
        // Rendering needs both the track and the view, so whichever setter runs second starts it.
        if (rongRTCVideoView != null) {
            RongRTCVideoViewManager.getInstance().renderLocalVideoView(this.videoTrack, rongRTCVideoView, CenterManager.getInstance().getUserId(), "RongCloudRTC");
        }
    }

    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        FinLog.v(TAG_2, "setRongRTCVideoView() videoTrack: " + videoTrack + " videoView: " + videoView);
        // Same once-only rule as the track: a second view is ignored rather than replacing the
        // first.
        if (this.rongRTCVideoView != null) {
            return;
        }
        this.rongRTCVideoView = videoView;
        if (videoTrack != null) {
            RongRTCVideoViewManager.getInstance().renderLocalVideoView(videoTrack, rongRTCVideoView, CenterManager.getInstance().getUserId(), "RongCloudRTC");
        }
    }

    @Override
    public void release() {
        super.release();

        if (rongRTCVideoView != null) {
            rongRTCVideoView.release();
            rongRTCVideoView = null;
        }
        // 通知 RongRTCLocalSourceManager 释放这个 MediaStream
        RongRTCLocalSourceManager.getInstance().releaseMediaStream(this);

        // 取消音频监听
        if (onAudioBufferAvailableListener != null) {
            RongRTCLocalSourceManager.getInstance().unregisterAudioBufferListener(onAudioBufferAvailableListener);
        }

        videoTrack = null;

        if (mAudioBufferStream != null) {
            mAudioBufferStream.release();
        }
        if (handler != null) {
            // Quitting the looper ends the handler thread started in the constructor.
            this.handler.getLooper().quit();
        }
        if (yuvConverter != null) {
            yuvConverter.release();
        }
    }

    /**
     * Lazily creates the capturer from the first observer passed; later calls return that same
     * instance and ignore their argument.
     */
    SenderVideoCapture getSenderVideoCapture(CapturerObserver obverser) {
        if (this.senderVideoCapture == null) {
            this.senderVideoCapture = new SenderVideoCapture(obverser);
        }
        return this.senderVideoCapture;
    }

    /********************设置自定义数据源，0:外部数据源（write 方式）********************/

    /**
     * 支持外部输入纹理数据
     *
     * @param width
     * @param height
     * @param oesTextureId
     * @param transformMatrix
     * @param rotation
     * @param timestampNs
     */
    public void sendTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs) {

        // Frames are dropped here until getSenderVideoCapture has run once.
        if (senderVideoCapture != null) {
            writeTextureFrame(width, height, oesTextureId, transformMatrix, rotation, timestampNs);
        }
    }

    /**
     * 输入纹理数据
     *
     * @param width
     * @param height
     * @param oesTextureId    必须是OES_EGL_IMAGE_EXTERNAL纹理类型
     * @param transformMatrix 如果是SurfaceTexture, 请调用SurfaceTexture::getTransformMatrix,否则的话请按照SurfaceTexture::getTransformMatrix来生成
     * @param rotation        角度范围0-270， 0: 0度，90：90度，180：180度，270：270度
     * @param timestampNs     时间戳
     */
    public void writeTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs) {
        if (this.senderVideoCapture != null) {
            // The texture is wrapped rather than read; the handler and converter let the buffer
            // produce YUV data on demand, and the empty release callback leaves the texture's
            // lifetime with the caller.
            VideoFrame.Buffer buffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.OES, oesTextureId,
                    RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix), handler, yuvConverter, new Runnable() {
                @Override
                public void run() {

                }
            });
            // The caller's timestamp is used unchanged, unlike writeByteBuffer, which stamps
            // frames itself.
            VideoFrame videoFrame = new VideoFrame(buffer, rotation, timestampNs);
            this.senderVideoCapture.onFrameCaptured(videoFrame);
        }
    }

    public void writeByteBuffer(byte[] data, int width, int height, int rotation) {
        if (senderVideoCapture != null) {
            // The byte array must hold an NV21 image of width by height; the empty release
            // callback means nothing is freed when the frame is done.
            VideoFrame.Buffer buffer = new NV21Buffer(data, width, height, new Runnable() {
                @Override
                public void run() {

                }
            });
            // Uses the monotonic boot clock in milliseconds, widened to nanoseconds, so 12345 ms
            // becomes 12,345,000,000 ns; precision below one millisecond is lost.
            long captureTimeNs =
                    TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            VideoFrame videoFrame = new VideoFrame(buffer, rotation, captureTimeNs);
            senderVideoCapture.onFrameCaptured(videoFrame);
        }
    }

    /**
     * 写入音频 BUFFER
     *
     * @param channelCount
     * @param sampleRateInHz
     * @param pcm
     */
    public void writeAudioBuffer(int channelCount, int sampleRateInHz, byte[] pcm, int size) {
        // Uses volume 100 when the caller gives none.
        writeAudioBuffer(100, channelCount, sampleRateInHz, pcm, size);
    }

    /**
     * write audio buffer to fin audioengine
     *
     * @param volume         the voume of audio
     * @param channelCount   audio channel count, 1 or 2
     * @param sampleRateInHz audio sample rate
     * @param pcm            raw data of audio buffer
     */
    public void writeAudioBuffer(int volume, int channelCount, int sampleRateInHz, byte[] pcm, int size) {
        // The data is always declared as 16-bit PCM in MIX mode, so pcm must hold 16-bit samples
        // matching channelCount and sampleRateInHz.
        // Only the first size bytes of pcm are valid.
        byte[] data = size < pcm.length ? Arrays.copyOf(pcm, size) : pcm;
        // Only the first size bytes are sent: a 4096-byte array with size 3840 is trimmed to a
        // 3840-byte copy, and a size equal to or above the length sends the array unchanged. For
        // 10 ms of 48000 Hz stereo 16-bit audio, size is 480 × 2 × 2 = 1920 bytes.
        RongRTCAudioMixer.getInstance().write(data, sampleRateInHz, channelCount,
                AudioFormat.ENCODING_PCM_16BIT, volume, RongRTCAudioMixer.Mode.MIX);
    }
    /********************设置自定义数据源********************/

    public RongRTCConfig.RongRTCVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(RongRTCConfig.RongRTCVideoResolution resolution) {
        this.videoResolution = resolution;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public RongRTCConfig.RongRTCVideoFps getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(RongRTCConfig.RongRTCVideoFps videoFps) {
        this.videoFps = videoFps;
    }

}
