// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
  private final EglBase.Context sharedContext;

  public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
    this.sharedContext = sharedContext;
  }
}
