// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.content.Context;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import java.util.HashSet;
import java.util.Set;

/** Makes sources, tracks, streams and peer connections; runs its audio device module for them. */
public class PeerConnectionFactory {
  public static class Options {
    public int networkIgnoreMask;
    public boolean disableEncryption;
    public boolean disableNetworkMonitor;
  }

  public static class InitializationOptions {
    final Context applicationContext;
    final String fieldTrials;
    final boolean enableInternalTracer;

    private InitializationOptions(Context applicationContext, String fieldTrials,
        boolean enableInternalTracer) {
      this.applicationContext = applicationContext;
      this.fieldTrials = fieldTrials;
      this.enableInternalTracer = enableInternalTracer;
    }

    public static Builder builder(Context applicationContext) {
      return new Builder(applicationContext);
    }

    public static class Builder {
      private final Context applicationContext;
      private String fieldTrials = "";
      private boolean enableInternalTracer;

      Builder(Context applicationContext) {
        this.applicationContext = applicationContext;
      }

      public Builder setFieldTrials(String fieldTrials) {
        this.fieldTrials = fieldTrials;
        return this;
      }

      public Builder setEnableInternalTracer(boolean enableInternalTracer) {
        this.enableInternalTracer = enableInternalTracer;
        return this;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions(applicationContext, fieldTrials, enableInternalTracer);
      }
    }
  }

  public static class Builder {
    private Options options;
    private AudioDeviceModule audioDeviceModule;
    private VideoEncoderFactory videoEncoderFactory;
    private VideoDecoderFactory videoDecoderFactory;

    private Builder() {}

    public Builder setOptions(Options options) {
      this.options = options;
      return this;
    }

    public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      this.videoEncoderFactory = videoEncoderFactory;
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      this.videoDecoderFactory = videoDecoderFactory;
      return this;
    }

    /**
     * The encoder and decoder factories set on this builder are never passed on here, unlike
     * WebRTC's builder, which hands them to the native factory; only the options and the audio
     * device module reach the new factory.
     */
    public PeerConnectionFactory createPeerConnectionFactory() {
      if (initializationOptions == null) {
        throw new IllegalStateException("PeerConnectionFactory.initialize was not called before "
            + "creating a PeerConnectionFactory.");
      }
      return new PeerConnectionFactory(options, audioDeviceModule);
    }
  }

  private static volatile InitializationOptions initializationOptions;
  private static volatile String fieldTrials = "";

  public static Builder builder() {
    return new Builder();
  }

  public static void initialize(InitializationOptions options) {
    initializationOptions = options;
    fieldTrials = options.fieldTrials;
  }

  /**
   * Only stores the string, whereas WebRTC's initializeFieldTrials passes it to the native
   * field-trial system.
   */
  public static void initializeFieldTrials(String trials) {
    fieldTrials = trials;
  }

  private final Options options;
  private final AudioDeviceModule audioDeviceModule;
  private final Set<PeerConnection> sendingAudio = new HashSet<>();
  private final Set<PeerConnection> receivingAudio = new HashSet<>();
  private boolean disposed;
  /** Receives the SEI found in received video (PeerConnection.receiveSei). */
  volatile SeiReceiverObserver seiReceiverObserver;

  PeerConnectionFactory(Options options, AudioDeviceModule audioDeviceModule) {
    this.options = options;
    this.audioDeviceModule = audioDeviceModule;
  }

  /**
   * The configuration and constraints are ignored here, whereas WebRTC's version uses them to set
   * up the native connection.
   */
  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
      MediaConstraints constraints, PeerConnection.Observer observer) {
    if (disposed || observer == null) {
      return null;
    }
    return new PeerConnection(this, observer);
  }

  public void setSeiReceiverObserver(SeiReceiverObserver observer) {
    seiReceiverObserver = observer;
  }

  public MediaStream createLocalMediaStream(String label) {
    return new MediaStream(label);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource(constraints);
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack(id, source);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return new VideoSource(isScreencast);
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return new VideoTrack(id, source);
  }

  /** A connection tells what audio it sends and receives; the device module records/plays for all. */
  synchronized void onConnectionMedia(PeerConnection pc, boolean sendAudio, boolean receiveAudio) {
    if (sendAudio) {
      sendingAudio.add(pc);
    } else {
      sendingAudio.remove(pc);
    }
    if (receiveAudio) {
      receivingAudio.add(pc);
    } else {
      receivingAudio.remove(pc);
    }
    if (audioDeviceModule instanceof CustomAudioDeviceModule && !disposed) {
      ((CustomAudioDeviceModule) audioDeviceModule).setRecording(!sendingAudio.isEmpty());
      ((CustomAudioDeviceModule) audioDeviceModule).setPlayout(!receivingAudio.isEmpty());
    }
  }

  public synchronized void dispose() {
    if (audioDeviceModule instanceof CustomAudioDeviceModule) {
      ((CustomAudioDeviceModule) audioDeviceModule).setRecording(false);
      ((CustomAudioDeviceModule) audioDeviceModule).setPlayout(false);
    }
    sendingAudio.clear();
    receivingAudio.clear();
    disposed = true;
  }
}
