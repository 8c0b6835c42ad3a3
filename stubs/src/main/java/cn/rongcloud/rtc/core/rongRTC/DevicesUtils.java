// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.rongRTC;

import android.media.AudioAttributes;
import android.media.AudioManager;
import cn.rongcloud.rtc.RongRTCConfig;
import java.util.HashMap;
import java.util.Map;

/** The engine's device settings: kept as set, read by the capture, encode and audio layers. */
public class DevicesUtils {
  public enum AudioPlayMode {
    MUSIC,
    SPEECH,
    SPEEK
  }

  private static volatile AudioPlayMode playMode = AudioPlayMode.SPEECH;
  private static volatile boolean highProfile;
  private static volatile boolean texture = true;
  private static volatile boolean useAudioRecorder;
  private static volatile boolean audioStereo;
  private static volatile int enCodeColor;
  private static volatile int deCodeColor;
  private static volatile int audioSource;
  private static volatile int audioSampleRate = 48000;
  private static volatile int audioBitRate;
  private static volatile RongRTCConfig.VideoBitrateMode enCodeBitRateMode;
  private static volatile Map<String, String> customizedCameraParameter = new HashMap<>();

  public static void setPlayMode(AudioPlayMode mode) {
    playMode = mode;
  }

  /** Music plays as media; speech in communication mode. */
  public static int getAudioMode() {
    return playMode == AudioPlayMode.MUSIC
        ? AudioManager.STREAM_MUSIC
        : AudioManager.STREAM_VOICE_CALL;
  }

  public static int getAudioTrackUsage() {
    return playMode == AudioPlayMode.MUSIC
        ? AudioAttributes.USAGE_MEDIA
        : AudioAttributes.USAGE_VOICE_COMMUNICATION;
  }

  public static int getAudioTrackContentType() {
    return playMode == AudioPlayMode.MUSIC
        ? AudioAttributes.CONTENT_TYPE_MUSIC
        : AudioAttributes.CONTENT_TYPE_SPEECH;
  }

  public static void setHighProfile(boolean enable) {
    highProfile = enable;
  }

  public static void setTexture(boolean enable) {
    texture = enable;
  }

  public static boolean isTexture() {
    return texture;
  }

  public static void setUseAudioRecoder(boolean enable) {
    useAudioRecorder = enable;
  }

  public static void setAudioStereo(boolean stereo) {
    audioStereo = stereo;
  }

  public static void setEnCodeColor(int color) {
    enCodeColor = color;
  }

  public static void setDeCodeColor(int color) {
    deCodeColor = color;
  }

  public static void setAudioSource(int source) {
    audioSource = source;
  }

  public static void setAudioSampleRate(int sampleRate) {
    audioSampleRate = sampleRate;
  }

  public static void setAudioBitRate(int bitRate) {
    audioBitRate = bitRate;
  }

  public static void setEnCodeBitRateMode(RongRTCConfig.VideoBitrateMode mode) {
    enCodeBitRateMode = mode;
  }

  public static void setCustomizedCameraParameter(Map<String, String> parameters) {
    customizedCameraParameter = parameters == null ? new HashMap<String, String>() : parameters;
  }
}
