// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public class AudioSource {
  private MediaConstraints constraints;
  private boolean disposed;

  AudioSource(MediaConstraints constraints) {
    this.constraints = constraints;
  }

  public synchronized void updateOptions(MediaConstraints constraints) {
    this.constraints = constraints;
  }

  public synchronized void dispose() {
    disposed = true;
  }
}
