// Stands in for the native media player (its Java class and the native decoder under it): plays 16-bit PCM WAV sources.
package cn.rongcloud.rtc.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Reads the whole source (a local path, file:// or http(s):// URL) on prepareAsync and, when it is
 * a WAV file with 16-bit PCM, reports it as one audio stream and plays it out in real time as
 * 20 ms chunks: to the OnPcmCallbackListener (converted to the audio-filter-sink channels and rate
 * when those options are enabled) and, with setPcmCallBackFlag(true), through AudioTrackProxy.
 * A missing source is reported as MEDIA_ERROR_IO (a live source, "ijklivehook:", only after the
 * "rong-livereconnect-delay" option's milliseconds), anything else it cannot decode as
 * MEDIA_ERROR_UNSUPPORTED. Callbacks run on the player's own thread.
 */
public class RCMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int CHUNK_MS = 20;
    private static final String LIVE_HOOK = "ijklivehook:";

    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RCMediaPlayer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, Long> mOptions = new HashMap<>();
    private String mDataSource;
    private boolean mLooping;
    private boolean mPcmCallBackFlag;
    private Surface mSurface;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedSeiListener mOnTimedSeiListener;
    private OnPcmCallbackListener mOnPcmCallbackListener;

    private int mGeneration;
    private boolean mPrepared;
    private boolean mRenderingStarted;
    private ScheduledFuture<?> mTicker;
    private byte[] mPcm;
    private int mSampleRate;
    private int mChannels;
    /** Next source frame to play. */
    private long mFrame;
    private int mSerial;
    private long mTcpSpeed;
    private AudioTrackProxy mAudioTrackProxy;
    private RCMediaMeta mMeta;

    /**
     * Loads nothing, since this stub has no native code; the real player loads its native
     * libraries through the given loader.
     */
    public static void loadLibrariesOnce(RCLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * The category is ignored here, so names from every category share one map, and only the names
     * this class looks up have any effect.
     */
    public synchronized void setOption(int category, String name, long value) {
        mOptions.put(name, value);
    }

    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    public synchronized void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        mSurface = holder == null ? null : holder.getSurface();
    }

    public synchronized void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mAudioTrackProxy != null) {
            mAudioTrackProxy.setStereoVolume(left, right);
        }
    }

    public synchronized void setPcmCallBackFlag(boolean flag) {
        mPcmCallBackFlag = flag;
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public synchronized void setOnTimedSeiListener(OnTimedSeiListener listener) {
        mOnTimedSeiListener = listener;
    }

    public synchronized void setOnPcmCallbackListener(OnPcmCallbackListener listener) {
        mOnPcmCallbackListener = listener;
    }

    public synchronized void prepareAsync() {
        final int generation = ++mGeneration;
        final String source = mDataSource;
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                open(generation, source);
            }
        });
    }

    @Override
    public synchronized void start() {
        if (!mPrepared || mTicker != null) {
            return;
        }
        if (mFrame >= frames()) {
            mFrame = 0;
        }
        final int generation = mGeneration;
        mTicker = mThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick(generation);
            }
        }, 0, CHUNK_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void pause() {
        stopTicker();
    }

    public synchronized void stop() {
        stopTicker();
        mPrepared = false;
    }

    public synchronized void reset() {
        stopTicker();
        mGeneration++;
        mPrepared = false;
        mRenderingStarted = false;
        mPcm = null;
        mMeta = null;
        mFrame = 0;
        mDataSource = null;
        releaseAudioTrack();
    }

    public synchronized void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedSeiListener = null;
        mOnPcmCallbackListener = null;
        mThread.shutdown();
    }

    public synchronized boolean isPlaying() {
        return mTicker != null;
    }

    /**
     * Seeks at once by frame count, with no decoding. At 48 kHz, seekTo(1500) sets mFrame to
     * 72000, clamped to the end of the data, and the serial bump marks later PCM callbacks as
     * coming after the seek.
     */
    public synchronized void seekTo(long msec) {
        if (mPcm == null) {
            return;
        }
        mFrame = Math.max(0, Math.min(frames(), msec * mSampleRate / 1000));
        mSerial++;
    }

    public synchronized long getDuration() {
        return mPcm == null ? 0 : frames() * 1000 / mSampleRate;
    }

    public synchronized long getCurrentPosition() {
        return mPcm == null ? 0 : mFrame * 1000 / mSampleRate;
    }

    /**
     * Measured once per network read as whole-file bytes × 1000 / elapsed milliseconds. It is not
     * sampled during playback.
     */
    public synchronized long getTcpSpeed() {
        return mTcpSpeed;
    }

    /** No video stream is decoded, so no decoder is in use. */
    public int getVideoDecoder() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    public long getVideoBitRate() {
        return 0;
    }

    /**
     * Gives the raw PCM rate, not a coded stream's bitrate: 44100 Hz stereo gives 44100 × 2 × 16 =
     * 1,411,200.
     */
    public synchronized long getAudioBitRate() {
        return mPcm == null ? 0 : (long) mSampleRate * mChannels * 16;
    }

    /**
     * Always 0, as are the sample aspect values below, because this stub decodes no video.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    public synchronized MediaInfo getMediaInfo() {
        // Only the player name, the audio decoder and the WAV metadata are filled in; no video
        // decoder is named.
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "RCMediaPlayer";
        info.mMeta = mMeta;
        if (mMeta != null) {
            info.mAudioDecoder = "pcm_s16le";
        }
        return info;
    }

    private void open(int generation, String source) {
        byte[] data;
        try {
            data = read(source);
        } catch (IOException e) {
            Long delay = option("rong-livereconnect-delay");
            if (delay != null && source != null && source.startsWith(LIVE_HOOK)) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            error(generation, MEDIA_ERROR_IO);
            return;
        }
        if (!parseWav(generation, data)) {
            error(generation, MEDIA_ERROR_UNSUPPORTED);
            return;
        }
        OnPreparedListener listener;
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            mPrepared = true;
            listener = mOnPreparedListener;
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
        Long startOnPrepared = option("start-on-prepared");
        if (startOnPrepared == null || startOnPrepared != 0) {
            start();
        }
    }

    private byte[] read(String source) throws IOException {
        if (source == null) {
            throw new IOException("no data source");
        }
        if (source.startsWith(LIVE_HOOK)) {
            source = source.substring(LIVE_HOOK.length());
        }
        InputStream in;
        long begin = System.currentTimeMillis();
        boolean network = source.startsWith("http://") || source.startsWith("https://");
        if (network) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        } else if (source.startsWith("file://") || source.startsWith("/")) {
            in = new FileInputStream(new File(source.startsWith("file://") ? source.substring(7) : source));
        } else {
            // Any other kind of source reads as empty, which parseWav rejects, so it ends as
            // MEDIA_ERROR_UNSUPPORTED rather than as an I/O error.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (network) {
            synchronized (this) {
                mTcpSpeed = out.size() * 1000L / Math.max(1, System.currentTimeMillis() - begin);
            }
        }
        return out.toByteArray();
    }

    /** Takes the fmt and data chunks of a RIFF/WAVE file holding 16-bit PCM. */
    private boolean parseWav(int generation, byte[] data) {
        if (data.length < 12 || !"RIFF".equals(new String(data, 0, 4)) || !"WAVE".equals(new String(data, 8, 4))) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        int format = 0;
        byte[] pcm = null;
        int at = 12;
        while (at + 8 <= data.length) {
            String id = new String(data, at, 4);
            int size = buffer.getInt(at + 4);
            int body = at + 8;
            if (size < 0 || body + size > data.length) {
                size = data.length - body;
            }
            if (id.equals("fmt ") && size >= 16) {
                format = buffer.getShort(body) & 0xffff;
                channels = buffer.getShort(body + 2);
                sampleRate = buffer.getInt(body + 4);
                bits = buffer.getShort(body + 14);
            } else if (id.equals("data")) {
                // Cuts the chunk to whole frames using the channel count from a fmt chunk seen
                // earlier: with 2 channels, a 1003-byte chunk keeps 1000 bytes.
                pcm = new byte[size - size % Math.max(1, channels * 2)];
                System.arraycopy(data, body, pcm, 0, pcm.length);
            }
            at = body + size + (size & 1);
        }
        if (pcm == null || (format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || channels > 2
                || sampleRate <= 0) {
            return false;
        }
        RCMediaMeta.IjkStreamMeta audio = new RCMediaMeta.IjkStreamMeta();
        audio.mType = "audio";
        audio.mSampleRate = sampleRate;
        audio.mChannelLayout = channels == 1 ? 0x4 : 0x3;
        RCMediaMeta meta = new RCMediaMeta();
        meta.mStreams.add(audio);
        synchronized (this) {
            if (generation != mGeneration) {
                return true;
            }
            mPcm = pcm;
            mSampleRate = sampleRate;
            mChannels = channels;
            mFrame = 0;
            mMeta = meta;
        }
        return true;
    }

    private void tick(int generation) {
        byte[] chunk;
        int sampleRate;
        int channels;
        boolean renderingStart;
        boolean completed = false;
        OnPcmCallbackListener pcmListener;
        OnInfoListener infoListener;
        OnCompletionListener completionListener;
        AudioTrackProxy proxy = null;
        int serial;
        synchronized (this) {
            if (generation != mGeneration || mTicker == null || mPcm == null) {
                return;
            }
            long from = mFrame;
            // Each tick takes 20 ms of frames, which at 44100 Hz is 44100 × 20 / 1000 = 882
            // frames, and fewer at the end of the data.
            long to = Math.min(frames(), from + (long) mSampleRate * CHUNK_MS / 1000);
            chunk = new byte[(int) (to - from) * mChannels * 2];
            System.arraycopy(mPcm, (int) from * mChannels * 2, chunk, 0, chunk.length);
            mFrame = to;
            if (to >= frames()) {
                if (mLooping) {
                    mFrame = 0;
                } else {
                    completed = true;
                    stopTicker();
                }
            }
            sampleRate = mSampleRate;
            channels = mChannels;
            renderingStart = !mRenderingStarted && chunk.length > 0;
            mRenderingStarted = true;
            pcmListener = mOnPcmCallbackListener;
            infoListener = mOnInfoListener;
            completionListener = mOnCompletionListener;
            serial = mSerial;
            if (mPcmCallBackFlag && chunk.length > 0) {
                proxy = audioTrack(sampleRate, channels);
            }
        }
        if (renderingStart && infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
        }
        if (pcmListener != null && chunk.length > 0) {
            int outChannels = enabled("enable-audio-filter-sink-channels") ? option("audio-filter-sink-channels").intValue() : channels;
            int outRate = enabled("enable-audio-filter-sink-freq") ? option("audio-filter-sink-freq").intValue() : sampleRate;
            byte[] out = convert(chunk, channels, sampleRate, outChannels, outRate);
            Long mode = option("pcm-callback-mode");
            pcmListener.onPcmCallback(this, out, out.length, outRate, outChannels, 2, mode == null ? 0 : mode.intValue(),
                    serial);
        }
        if (proxy != null) {
            proxy.write_with_pcm(chunk, 0, chunk.length);
        }
        if (completed && completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * 16-bit PCM to other channel counts (averaged or copied) and rates (nearest earlier sample).
     */
    private static byte[] convert(byte[] pcm, int channels, int rate, int outChannels, int outRate) {
        if (channels == outChannels && rate == outRate) {
            return pcm;
        }
        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int frames = pcm.length / (channels * 2);
        int outFrames = (int) ((long) frames * outRate / rate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * outChannels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            // Picks source frame i × rate / outRate with no filtering: going from 48000 to 16000
            // Hz, output frame 5 takes source frame 15.
            int frame = (int) ((long) i * rate / outRate);
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += in.getShort((frame * channels + c) * 2);
            }
            for (int c = 0; c < outChannels; c++) {
                // When the channel counts differ, every output channel gets the average of the
                // input channels: stereo samples 100 and 300 give 200 on each output channel.
                short sample = outChannels == channels ? in.getShort((frame * channels + c) * 2) : (short) (sum / channels);
                out.putShort(sample);
            }
        }
        return out.array();
    }

    private AudioTrackProxy audioTrack(int sampleRate, int channels) {
        if (mAudioTrackProxy == null) {
            int channelConfig = channels == 1 ? 4 : 12;
            mAudioTrackProxy = new AudioTrackProxy(3, sampleRate, channelConfig, 2,
                    sampleRate * channels * 2 * CHUNK_MS / 1000 * 4, 1);
            mAudioTrackProxy.setStereoVolume(mLeftVolume, mRightVolume);
        }
        return mAudioTrackProxy;
    }

    private void releaseAudioTrack() {
        if (mAudioTrackProxy != null) {
            mAudioTrackProxy.release();
            mAudioTrackProxy = null;
        }
    }

    private void error(int generation, int what) {
        OnErrorListener listener;
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            listener = mOnErrorListener;
        }
        if (listener != null) {
            listener.onError(this, what, 0);
        }
    }

    private void stopTicker() {
        if (mTicker != null) {
            mTicker.cancel(false);
            mTicker = null;
        }
    }

    private long frames() {
        return mPcm.length / (mChannels * 2);
    }

    private synchronized Long option(String name) {
        return mOptions.get(name);
    }

    private boolean enabled(String name) {
        Long value = option(name);
        return value != null && value != 0;
    }
}
