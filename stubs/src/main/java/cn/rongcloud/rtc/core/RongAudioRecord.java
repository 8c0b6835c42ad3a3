// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.SystemClock;
import cn.rongcloud.rtc.core.voiceengine.AudioBufferStream;
import cn.rongcloud.rtc.core.voiceengine.RongRTCAudioRecord;
import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The microphone. While the engine needs audio and the app has not stopped it, it records 10 ms
 * buffers of silence (or of the installed AudioBufferStream) and hands each buffer to the
 * listeners: first the app's, then the module's pre- and post-processing listeners.
 */
public class RongAudioRecord {
  private static final int BUFFERS_PER_SECOND = 100;

  private final AudioManager audioManager;
  private int audioSource;
  private int sampleRate = 48000;
  private int channels = 1;
  private cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener preListener;
  private cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener postListener;
  private volatile OnAudioBufferAvailableListener listener;
  private boolean active;
  private Thread recordThread;
  private volatile boolean recording;
  volatile long buffersRecorded;
  static volatile int lastLevel;

  public RongAudioRecord() {
    this(null);
  }

  public RongAudioRecord(AudioManager audioManager) {
    this.audioManager = audioManager;
  }

  /** Set by the audio device module that owns this recorder. */
  public synchronized void init(int audioSource, int sampleRate, int channels,
      cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener preListener,
      cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener postListener) {
    this.audioSource = audioSource;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.preListener = preListener;
    this.postListener = postListener;
  }

  public int getChannels() {
    return channels;
  }

  public void setOnAudioBufferAvailableListener(OnAudioBufferAvailableListener listener) {
    this.listener = listener;
  }

  public synchronized void switchAudioSource(int audioSource) {
    this.audioSource = audioSource;
    if (recording) {
      stop();
      start();
    }
  }

  /** The module turns recording on while a connection sends audio. */
  public synchronized boolean setActive(boolean active) {
    this.active = active;
    if (active) {
      return start();
    }
    stop();
    return true;
  }

  public synchronized boolean start() {
    if (!active) {
      return false;
    }
    if (recording) {
      return true;
    }
    recording = true;
    recordThread = new Thread("RongAudioRecordThread") {
      @Override
      public void run() {
        record();
      }
    };
    recordThread.setDaemon(true);
    recordThread.start();
    return true;
  }

  public synchronized void stop() {
    recording = false;
    Thread thread = recordThread;
    recordThread = null;
    if (thread != null && thread != Thread.currentThread()) {
      thread.interrupt();
      ThreadUtils.joinUninterruptibly(thread, 2000);
    }
  }

  public boolean isRecording() {
    return recording;
  }

  private void record() {
    int samples = sampleRate / BUFFERS_PER_SECOND;
    int size = samples * channels * 2;
    ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
    long next = SystemClock.elapsedRealtime();
    while (recording) {
      buffer.clear();
      buffer.put(new byte[size]);
      AudioBufferStream stream = RongRTCAudioRecord.getAudioBufferStream();
      if (stream != null) {
        AudioBufferStream.StreamInfo info = stream.read(samples);
        if (info != null && info.data != null) {
          putStream(buffer, info.data, info.mode == AudioBufferStream.MODE_MIX);
        }
      }
      if (RongRtcAudioRecord.isMicrophoneMute()) {
        buffer.clear();
        buffer.put(new byte[size]);
      }
      deliver(listener, buffer, size);
      deliver(preListener, buffer, size);
      deliver(postListener, buffer, size);
      lastLevel = level(buffer);
      buffersRecorded++;
      RongRTCConnectionFactory.writeRecording(buffer, size);
      next += 1000 / BUFFERS_PER_SECOND;
      long wait = next - SystemClock.elapsedRealtime();
      if (wait > 0) {
        try {
          Thread.sleep(wait);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  private void deliver(OnAudioBufferAvailableListener target, ByteBuffer buffer, int size) {
    if (target != null) {
      buffer.rewind();
      target.onAudioBuffer(buffer, size, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
    }
  }

  private void deliver(cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener target,
      ByteBuffer buffer, int size) {
    if (target != null) {
      buffer.rewind();
      target.onAudioBuffer(buffer, size, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
    }
  }

  /**
   * Replaces or mixes the buffer's samples with the stream's (16-bit little endian); a stream
   * with fewer channels than the recorder is spread over the recorder's channels.
   */
  private void putStream(ByteBuffer buffer, byte[] data, boolean mix) {
    int frames = buffer.capacity() / (2 * channels);
    int streamChannels = Math.max(1, data.length / (2 * frames));
    ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    for (int i = 0; i < frames; i++) {
      for (int c = 0; c < channels; c++) {
        int from = 2 * (i * streamChannels + Math.min(c, streamChannels - 1));
        if (from + 1 >= data.length) {
          return;
        }
        int to = 2 * (i * channels + c);
        int sample = in.getShort(from) + (mix ? buffer.getShort(to) : 0);
        buffer.putShort(to, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
      }
    }
  }

  /** Peak absolute sample value of the buffer, 0..32767. */
  private static int level(ByteBuffer buffer) {
    int peak = 0;
    for (int i = 0; i + 1 < buffer.capacity(); i += 2) {
      peak = Math.max(peak, Math.abs((int) buffer.getShort(i)));
    }
    return Math.min(peak, Short.MAX_VALUE);
  }
}
