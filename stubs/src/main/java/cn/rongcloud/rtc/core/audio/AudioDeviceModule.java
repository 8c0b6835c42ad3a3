// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

import cn.rongcloud.rtc.plugin.VoiceBeautifierPlugin;

public interface AudioDeviceModule {
  void release();

  void setSpeakerMute(boolean mute);

  /** Playout volume 0..100 (100 plays what is received as it is). */
  void setSpeakerVolume(int volume);

  /** Restarts recording from the current input. */
  void changeAudioInput();

  void setVoiceBeautifier(VoiceBeautifierPlugin voiceBeautifier);

  /** Stops recording and playout until resume(), whatever the connections need meanwhile. */
  void pause();

  /** Restarts the recording and playout the connections need. */
  void resume();
}
