// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.opengl.EGLContext;

public class EglBase14 implements EglBase {
  public static class Context implements EglBase.Context {
    private final EglBase14 owner;

    Context(EglBase14 owner) {
      this.owner = owner;
    }

    /** No native EGL context exists in this stand-in. */
    public EGLContext getEglContext() {
      return null;
    }
  }

  private final Context context = new Context(this);
  private volatile boolean released;

  /** Sharing a context whose EglBase was released fails, as eglCreateContext does. */
  EglBase14(EglBase.Context sharedContext) {
    if (sharedContext instanceof Context && ((Context) sharedContext).owner.released) {
      throw new RuntimeException("Failed to create EGL context: 0x3006");
    }
  }

  public static boolean isEGL14Supported() {
    return true;
  }

  @Override
  public Context getEglBaseContext() {
    return context;
  }

  @Override
  public void createDummyPbufferSurface() {}

  @Override
  public void makeCurrent() {}

  @Override
  public void detachCurrent() {}

  @Override
  public void release() {
    released = true;
  }
}
