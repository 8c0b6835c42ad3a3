// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.MediaRecorder;
import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;
import cn.rongcloud.rtc.plugin.VoiceBeautifierPlugin;

/**
 * The audio device module: records through its RongAudioRecord and plays through its
 * RongAudioTrack while peer connections send or receive audio.
 */
public class CustomAudioDeviceModule implements AudioDeviceModule {
  public static class Builder {
    private final Context context;
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int sampleRate = 48000;
    private boolean useStereoInput;
    private boolean useStereoOutput;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setAudioSource(int audioSource) {
      this.audioSource = audioSource;
      return this;
    }

    public Builder setSampleRate(int sampleRate) {
      this.sampleRate = sampleRate;
      return this;
    }

    public Builder setUseStereoInput(boolean useStereoInput) {
      this.useStereoInput = useStereoInput;
      return this;
    }

    public Builder setUseStereoOutput(boolean useStereoOutput) {
      this.useStereoOutput = useStereoOutput;
      return this;
    }

    public AudioDeviceModule createAudioDeviceModule(RongAudioRecord record, RongAudioTrack track) {
      return createAudioDeviceModule(null, null, record, track);
    }

    public AudioDeviceModule createAudioDeviceModule(OnAudioBufferAvailableListener preListener,
        OnAudioBufferAvailableListener postListener, RongAudioRecord record, RongAudioTrack track) {
      return new CustomAudioDeviceModule(this, preListener, postListener, null, record, track);
    }

    public AudioDeviceModule createEchoAudioDeviceModule(OnAudioBufferAvailableListener preListener,
        OnAudioBufferAvailableListener postListener, OnAudioDeviceErrorListener errorListener,
        RongAudioRecord record, RongAudioTrack track) {
      return new CustomAudioDeviceModule(this, preListener, postListener, errorListener, record,
          track);
    }
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  private final int sampleRate;
  private final RongAudioRecord record;
  private final RongAudioTrack track;
  private final OnAudioDeviceErrorListener errorListener;
  private VoiceBeautifierPlugin voiceBeautifier;
  private boolean recording;
  private boolean playout;
  private boolean paused;
  private boolean released;

  private CustomAudioDeviceModule(Builder builder, OnAudioBufferAvailableListener preListener,
      OnAudioBufferAvailableListener postListener, OnAudioDeviceErrorListener errorListener,
      RongAudioRecord record, RongAudioTrack track) {
    this.sampleRate = builder.sampleRate;
    this.record = record;
    this.track = track;
    this.errorListener = errorListener;
    if (record != null) {
      record.init(builder.audioSource, builder.sampleRate, builder.useStereoInput ? 2 : 1,
          preListener, postListener);
    }
    if (track != null) {
      track.init(builder.sampleRate, builder.useStereoOutput ? 2 : 1);
    }
  }

  /** Called by the engine when a connection starts or stops sending audio. */
  public synchronized void setRecording(boolean start) {
    if (released || record == null || recording == start) {
      return;
    }
    recording = start;
    if (!paused) {
      record(start);
    }
  }

  private void record(boolean start) {
    if (start) {
      if (voiceBeautifier != null) {
        voiceBeautifier.start(sampleRate, record.getChannels(), sampleRate / 100);
      }
      if (!record.setActive(true) && errorListener != null) {
        errorListener.onAudioDeviceError(-2);
      }
    } else {
      record.setActive(false);
      if (voiceBeautifier != null) {
        voiceBeautifier.stop();
      }
    }
  }

  /** Called by the engine when a connection starts or stops receiving audio. */
  public synchronized void setPlayout(boolean start) {
    if (released || track == null) {
      return;
    }
    playout = start;
    if (paused) {
      return;
    }
    if (start) {
      track.start();
    } else {
      track.stop();
    }
  }

  @Override
  public synchronized void changeAudioInput() {
    if (recording && !paused && record != null) {
      record.stop();
      record.start();
    }
  }

  @Override
  public synchronized void setVoiceBeautifier(VoiceBeautifierPlugin voiceBeautifier) {
    this.voiceBeautifier = voiceBeautifier;
  }

  @Override
  public void setSpeakerMute(boolean mute) {
    if (track != null) {
      track.setSpeakerMute(mute);
    }
  }

  @Override
  public void setSpeakerVolume(int volume) {
    if (track != null) {
      track.setSpeakerVolume(volume);
    }
  }

  @Override
  public synchronized void pause() {
    if (paused || released) {
      return;
    }
    paused = true;
    if (recording) {
      record(false);
    }
    if (track != null) {
      track.stop();
    }
  }

  @Override
  public synchronized void resume() {
    if (!paused || released) {
      return;
    }
    paused = false;
    if (recording) {
      record(true);
    }
    if (playout && track != null) {
      track.start();
    }
  }

  @Override
  public synchronized void release() {
    setRecording(false);
    setPlayout(false);
    released = true;
  }
}
