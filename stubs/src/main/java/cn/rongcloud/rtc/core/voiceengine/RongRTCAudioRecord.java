// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.voiceengine;

/** Holds the stream the recorder takes PCM from instead of, or mixed into, the microphone. */
public class RongRTCAudioRecord {
  private static volatile AudioBufferStream audioBufferStream;

  public static void setAudioBufferStream(AudioBufferStream stream) {
    audioBufferStream = stream;
  }

  public static AudioBufferStream getAudioBufferStream() {
    return audioBufferStream;
  }
}
