/*
 * Declares the connection, byte-count and error events that a socket reports to its listener.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

public interface IBinSocketCallback {
  public void disconnected();

  public void onconnected();

  void connectFailed();

  public void onSendBack(int length);

  public void onRecvBack(int length);

  public void onExceptionError();
}
