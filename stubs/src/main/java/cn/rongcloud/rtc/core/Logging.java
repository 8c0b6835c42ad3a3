// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.util.Log;
import java.util.EnumSet;

public class Logging {
  public enum TraceLevel {
    TRACE_NONE,
    TRACE_DEFAULT,
    TRACE_ALL
  }

  private static volatile EnumSet<TraceLevel> tracing = EnumSet.noneOf(TraceLevel.class);
  private static volatile String tracePath;

  public static synchronized void enableTracing(String path, EnumSet<TraceLevel> levels) {
    tracePath = path;
    tracing = EnumSet.copyOf(levels);
  }

  public static void d(String tag, String message) {
    Log.d(tag, message);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }
}
