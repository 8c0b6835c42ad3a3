// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.voiceengine;

/** The recorder's process-wide microphone mute. */
public class RongRtcAudioRecord {
  private static volatile boolean microphoneMute;

  public static void setMicrophoneMute(boolean mute) {
    microphoneMute = mute;
  }

  public static boolean isMicrophoneMute() {
    return microphoneMute;
  }
}
