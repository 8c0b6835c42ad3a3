// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.os.Handler;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
  /** Posts callable to the handler (behind what is already queued) and waits for the result. */
  public static <V> V invokeAtFrontUninterruptibly(Handler handler, final Callable<V> callable) {
    if (handler.getLooper().getThread() == Thread.currentThread()) {
      try {
        return callable.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    final Object[] result = new Object[1];
    final Exception[] error = new Exception[1];
    final CountDownLatch barrier = new CountDownLatch(1);
    // WebRTC's ThreadUtils queues this with postAtFrontOfQueue, so the callable runs ahead of
    // other pending messages; this stub uses post, so it waits its turn.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          result[0] = callable.call();
        } catch (Exception e) {
          error[0] = e;
        }
        barrier.countDown();
      }
    });
    awaitUninterruptibly(barrier);
    if (error[0] != null) {
      RuntimeException runtimeException = new RuntimeException(error[0]);
      runtimeException.setStackTrace(error[0].getStackTrace());
      throw runtimeException;
    }
    @SuppressWarnings("unchecked")
    V value = (V) result[0];
    return value;
  }

  public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runner) {
    invokeAtFrontUninterruptibly(handler, new Callable<Void>() {
      @Override
      public Void call() {
        runner.run();
        return null;
      }
    });
  }

  public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
    long start = System.currentTimeMillis();
    long remaining = timeoutMs;
    boolean interrupted = false;
    while (remaining > 0) {
      try {
        thread.join(remaining);
        break;
      } catch (InterruptedException e) {
        interrupted = true;
        remaining = timeoutMs - (System.currentTimeMillis() - start);
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    return !thread.isAlive();
  }

  public static void awaitUninterruptibly(CountDownLatch latch) {
    boolean interrupted = false;
    while (true) {
      try {
        latch.await();
        break;
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }
}
