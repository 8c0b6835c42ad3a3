// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public class DataChannel {
  private final String label;

  public DataChannel(String label) {
    this.label = label;
  }

  public String label() {
    return label;
  }
}
