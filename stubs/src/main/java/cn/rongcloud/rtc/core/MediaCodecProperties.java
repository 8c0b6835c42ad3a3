// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import java.util.ArrayList;
import java.util.List;

/** Reads once which codecs the device offers, for the encoder and decoder factories. */
public class MediaCodecProperties {
  private static final List<String> codecNames = new ArrayList<>();
  private static boolean initialized;

  public static synchronized void init() {
    if (initialized) {
      return;
    }
    initialized = true;
    try {
      for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
        codecNames.add(info.getName());
      }
    } catch (RuntimeException e) {
      Logging.e("MediaCodecProperties", "codec list unavailable: " + e.getMessage());
    }
  }
}
