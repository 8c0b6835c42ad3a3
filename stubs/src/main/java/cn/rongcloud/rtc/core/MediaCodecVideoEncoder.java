// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecVideoEncoder {
  /** Whether the device lists an H.264 encoder. */
  public static boolean isH264HwSupported() {
    try {
      for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
        if (!info.isEncoder()) {
          continue;
        }
        for (String type : info.getSupportedTypes()) {
          if ("video/avc".equalsIgnoreCase(type)) {
            return true;
          }
        }
      }
    } catch (RuntimeException e) {
      return false;
    }
    return false;
  }
}
