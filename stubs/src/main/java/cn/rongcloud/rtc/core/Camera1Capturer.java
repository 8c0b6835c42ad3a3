// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.content.Context;
import android.os.SystemClock;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A camera that hands plain grey NV21 frames of the asked size to its observer at the asked rate. */
class Camera1Capturer implements CameraVideoCapturer {
  private final String[] deviceNames;
  private final boolean captureToTexture;
  private volatile String deviceName;
  private volatile CapturerObserver observer;
  private volatile ManualVideoCapture manualObserver;
  private Thread captureThread;
  private volatile boolean capturing;

  Camera1Capturer(String deviceName, String[] deviceNames, boolean captureToTexture) {
    this.deviceName = deviceName;
    this.deviceNames = deviceNames;
    this.captureToTexture = captureToTexture;
  }

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver) {
    this.observer = capturerObserver;
  }

  @Override
  public void setManualCaptureDataObserver(ManualVideoCapture manualVideoCapture) {
    this.manualObserver = manualVideoCapture;
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    startCapture(width, height, framerate, 0, 0);
  }

  @Override
  public synchronized void startCapture(final int width, final int height, int framerate,
      int displayOrientation, final int frameOrientation) {
    stopThread();
    capturing = true;
    final long intervalMs = 1000 / Math.max(1, framerate);
    // Frames here are grey NV21 buffers made on a plain thread every 1000/framerate ms.
    // captureToTexture and the SurfaceTextureHelper are ignored, unlike WebRTC's Camera1Capturer,
    // which opens android.hardware.Camera and delivers its preview frames.
    captureThread = new Thread("CameraCaptureThread") {
      @Override
      public void run() {
        while (capturing) {
          byte[] data = new byte[width * height * 3 / 2];
          Arrays.fill(data, (byte) 128);
          long timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
          // A negative orientation is not set by the app: the camera's own one is used.
          int rotation = frameOrientation >= 0 ? frameOrientation
              : Camera1Enumerator.FRONT.equals(deviceName) ? 270 : 90;
          VideoFrame frame =
              new VideoFrame(new NV21Buffer(data, width, height, null), rotation, timestampNs);
          CapturerObserver target = observer;
          if (target != null) {
            target.onFrameCaptured(frame);
          }
          ManualVideoCapture manual = manualObserver;
          if (manual != null && manual != target) {
            manual.onFrameCaptured(frame);
          }
          try {
            Thread.sleep(intervalMs);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    captureThread.setDaemon(true);
    notifyStarted(true);
    captureThread.start();
  }

  @Override
  public synchronized void stopCapture() {
    if (stopThread()) {
      CapturerObserver target = observer;
      if (target != null) {
        target.onCapturerStopped();
      }
      ManualVideoCapture manual = manualObserver;
      if (manual != null && manual != target) {
        manual.onCapturerStopped();
      }
    }
  }

  private boolean stopThread() {
    Thread thread = captureThread;
    captureThread = null;
    capturing = false;
    if (thread == null) {
      return false;
    }
    thread.interrupt();
    ThreadUtils.joinUninterruptibly(thread, 2000);
    return true;
  }

  private void notifyStarted(boolean success) {
    CapturerObserver target = observer;
    if (target != null) {
      target.onCapturerStarted(success);
    }
    ManualVideoCapture manual = manualObserver;
    if (manual != null && manual != target) {
      manual.onCapturerStarted(success);
    }
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    if (deviceNames.length < 2) {
      if (switchEventsHandler != null) {
        switchEventsHandler.onCameraSwitchError("No camera to switch to.");
      }
      return;
    }
    int index = Arrays.asList(deviceNames).indexOf(deviceName);
    // Switching here only changes the device name and calls the handler at once, whereas WebRTC
    // reopens the camera on its camera thread before reporting the switch.
    deviceName = deviceNames[(index + 1) % deviceNames.length];
    if (switchEventsHandler != null) {
      switchEventsHandler.onCameraSwitchDone(Camera1Enumerator.FRONT.equals(deviceName));
    }
  }

  @Override
  public void dispose() {
    stopCapture();
  }

  @Override
  public boolean isScreencast() {
    return false;
  }
}
