// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

/** An EGL context holder. There is no EGL here: the context is a plain token. */
public interface EglBase {
  interface Context {}

  static EglBase create() {
    return new EglBase14(null);
  }

  static EglBase create(Context sharedContext) {
    return new EglBase14(sharedContext);
  }

  Context getEglBaseContext();

  void createDummyPbufferSurface();

  void makeCurrent();

  void detachCurrent();

  void release();
}
