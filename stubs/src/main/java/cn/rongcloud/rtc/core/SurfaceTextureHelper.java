// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.os.Handler;
import android.os.HandlerThread;

/** Owns the capture thread; there is no GL texture here. */
public class SurfaceTextureHelper {
  private final HandlerThread thread;
  private final Handler handler;
  private final EglBase.Context sharedContext;

  private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
    this.sharedContext = sharedContext;
    thread = new HandlerThread(threadName);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName, sharedContext);
  }

  public Handler getHandler() {
    return handler;
  }

  public void dispose() {
    thread.quitSafely();
  }
}
