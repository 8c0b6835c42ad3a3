// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.content.Context;

/** The engine's background network probe and time sync: keeps the context and the servers given. */
public class RTCProbeServiceInterface {
  private static volatile Context context;
  private static volatile String probeServers;
  private static volatile String timeSyncServers;

  public static void initContext(Context applicationContext) {
    context = applicationContext;
  }

  public static void netProbeStart(String servers) {
    probeServers = servers;
  }

  public static void timeSyncStart(String servers) {
    timeSyncServers = servers;
  }
}
