// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public interface OnAudioBufferAvailableListener {
  void onAudioBuffer(ByteBuffer byteBuffer, int sizeInBytes, int sampleRate, int channelCount,
      int audioFormat);
}
