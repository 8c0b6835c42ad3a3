// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;
import android.os.SystemClock;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.events.IRemoteAudioPCMBufferListener;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.freeze.AudioTrackDispatcher;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;

/**
 * The speaker. While connections receive audio it plays 10 ms buffers of the (silent) remote mix
 * and first hands each one to the app's remote audio listeners, which may replace it; then it
 * applies its mute and playout volume and hands what it plays to the freeze statistics.
 */
public class RongAudioTrack {
  private static final int BUFFERS_PER_SECOND = 100;

  private int sampleRate = 48000;
  private int channels = 1;
  private volatile IRCRTCAudioDataListener audioDataListener;
  private volatile boolean speakerMute;
  private volatile int speakerVolume = 100;
  private volatile int streamType;
  private Thread playThread;
  private volatile boolean playing;

  public RongAudioTrack() {
    streamType = DevicesUtils.getAudioMode();
  }

  /** Set by the audio device module that owns this track. */
  public synchronized void init(int sampleRate, int channels) {
    this.sampleRate = sampleRate;
    this.channels = channels;
  }

  public void setAudioDataListener(IRCRTCAudioDataListener listener) {
    this.audioDataListener = listener;
  }

  public void setSpeakerMute(boolean mute) {
    speakerMute = mute;
  }

  public void setSpeakerVolume(int volume) {
    speakerVolume = volume;
  }

  /** Takes up the play mode set in DevicesUtils since the track was made. */
  public synchronized void reCreateAudioTrack() {
    streamType = DevicesUtils.getAudioMode();
    if (playing) {
      stop();
      start();
    }
  }

  public synchronized void start() {
    if (playing) {
      return;
    }
    playing = true;
    playThread = new Thread("RongAudioTrackThread") {
      @Override
      public void run() {
        play();
      }
    };
    playThread.setDaemon(true);
    playThread.start();
  }

  public synchronized void stop() {
    playing = false;
    Thread thread = playThread;
    playThread = null;
    if (thread != null && thread != Thread.currentThread()) {
      thread.interrupt();
      ThreadUtils.joinUninterruptibly(thread, 2000);
    }
  }

  private void play() {
    int size = sampleRate / BUFFERS_PER_SECOND * channels * 2;
    long next = SystemClock.elapsedRealtime();
    while (playing) {
      byte[] data = new byte[size];
      IRCRTCAudioDataListener listener = audioDataListener;
      if (listener != null) {
        RCRTCAudioFrame frame = new RCRTCAudioFrame();
        frame.setBytes(data);
        frame.setLength(size);
        frame.setChannels(channels);
        frame.setSampleRate(sampleRate);
        frame.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        byte[] processed = listener.onAudioFrame(frame);
        if (processed != null && processed.length == size) {
          data = processed;
        }
      }
      IRemoteAudioPCMBufferListener remoteListener =
          RongRTCCapture.getInstance().getRemoteAudioPCMBufferListener();
      if (remoteListener != null) {
        RTCAudioFrame frame = new RTCAudioFrame();
        frame.setBytes(data);
        frame.setLength(size);
        frame.setChannels(channels);
        frame.setSampleRate(sampleRate);
        frame.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        byte[] processed = remoteListener.onRemoteBuffer(frame);
        if (processed != null && processed.length == size) {
          data = processed;
        }
      }
      int volume = speakerMute ? 0 : speakerVolume;
      if (volume != 100) {
        // What the speaker plays: the samples scaled by the playout volume, none while muted.
        ByteBuffer samples = ByteBuffer.wrap(data = data.clone()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < size; i += 2) {
          samples.putShort(i, (short) (samples.getShort(i) * volume / 100));
        }
      }
      AudioTrackDispatcher.dispatchOnFrame(
          new AudioFrame(data, sampleRate, channels, SystemClock.elapsedRealtime()));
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
}
