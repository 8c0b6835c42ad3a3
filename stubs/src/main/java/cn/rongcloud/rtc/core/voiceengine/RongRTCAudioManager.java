// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.voiceengine;

public class RongRTCAudioManager {
  private static volatile boolean blacklistDeviceForOpenSLESUsage;

  public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    blacklistDeviceForOpenSLESUsage = enable;
  }
}
