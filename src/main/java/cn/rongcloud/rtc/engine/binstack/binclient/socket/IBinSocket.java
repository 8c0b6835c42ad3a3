/*
 * Declares the socket operations the transaction layer relies on: connecting, authorization state,
 * closing, queued sending through send, direct writing through sendTo, and connection event hooks.
 * BinTransaction checks isConnected before it uses either send path.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;

public interface IBinSocket {
  BinTransactionManager getManager();

  void connect(String host, int port, int timeout);

  void setAuthorized();

  boolean isAuthorized();

  void close();

  void send(BinTransaction trans);

  boolean sendTo(BinMessage response);

  void onconnected();

  void connectFailed();

  void disconnected();

  void onRecvBack(int length);

  void removeCallback();

  boolean isConnecting();

  boolean isConnected();

  void disconnect();
}
