// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

public interface OnAudioDeviceErrorListener {
  /** -1 engine, -2 recorder, -3 player. */
  void onAudioDeviceError(int errorCode);
}
