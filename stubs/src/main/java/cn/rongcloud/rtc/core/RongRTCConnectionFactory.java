// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The older factory: makes sources and tracks (a video source from a capturer), and records what
 * the microphone takes to a file.
 */
public class RongRTCConnectionFactory {
  public static class Options {
    public int networkIgnoreMask;
    public boolean disableEncryption;
    public boolean disableNetworkMonitor;
  }

  private static final Object recordingLock = new Object();
  private static FileOutputStream recordingFile;

  private final Options options;
  private final PeerConnectionFactory factory;
  private EglBase.Context localEglContext;
  private EglBase.Context remoteEglContext;
  private int agcConfig;

  public RongRTCConnectionFactory(Options options) {
    this.options = options;
    PeerConnectionFactory.Options factoryOptions = new PeerConnectionFactory.Options();
    if (options != null) {
      factoryOptions.disableEncryption = options.disableEncryption;
      factoryOptions.disableNetworkMonitor = options.disableNetworkMonitor;
    }
    this.factory = new PeerConnectionFactory(factoryOptions, null);
  }

  public static void initializeFieldTrials(String fieldTrials) {
    PeerConnectionFactory.initializeFieldTrials(fieldTrials);
  }

  public boolean setVideoHwAccelerationOptions(EglBase.Context localEglContext,
      EglBase.Context remoteEglContext) {
    this.localEglContext = localEglContext;
    this.remoteEglContext = remoteEglContext;
    return localEglContext != null;
  }

  public void setDefaultAgcConfig(int agcConfig) {
    this.agcConfig = agcConfig;
  }

  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
      MediaConstraints constraints, PeerConnection.Observer observer) {
    return factory.createPeerConnection(rtcConfig, constraints, observer);
  }

  public MediaStream createLocalMediaStream(String label) {
    return factory.createLocalMediaStream(label);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return factory.createAudioSource(constraints);
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return factory.createAudioTrack(id, source);
  }

  public VideoSource createVideoSource(VideoCapturer capturer) {
    VideoSource source = factory.createVideoSource(capturer.isScreencast());
    capturer.initialize(null, null, source.getCapturerObserver());
    return source;
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return factory.createVideoTrack(id, source);
  }

  /** Starts writing the recorded PCM (16-bit) to the file. 0 on success, -1 if it cannot open. */
  public int startAudioRecording(String filePath) {
    synchronized (recordingLock) {
      closeRecording();
      try {
        recordingFile = new FileOutputStream(filePath);
        return 0;
      } catch (IOException e) {
        return -1;
      }
    }
  }

  public int stopAudioRecording() {
    synchronized (recordingLock) {
      return closeRecording() ? 0 : -1;
    }
  }

  public void dispose() {
    stopAudioRecording();
    factory.dispose();
  }

  private static boolean closeRecording() {
    if (recordingFile == null) {
      return false;
    }
    try {
      recordingFile.close();
    } catch (IOException e) {
      return false;
    } finally {
      recordingFile = null;
    }
    return true;
  }

  static void writeRecording(ByteBuffer buffer, int size) {
    synchronized (recordingLock) {
      if (recordingFile == null) {
        return;
      }
      byte[] data = new byte[size];
      buffer.rewind();
      buffer.get(data, 0, Math.min(size, buffer.remaining()));
      try {
        recordingFile.write(data);
      } catch (IOException e) {
        closeRecording();
      }
    }
  }
}
