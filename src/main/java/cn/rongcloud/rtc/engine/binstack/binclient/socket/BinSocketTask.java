/*
 * Pairs a received response with its transaction so that a handler thread can process them
 * together; the package reads the fields directly.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

public class BinSocketTask {
  BinResponse Response;
  BinTransaction Trans;

  public BinSocketTask(BinResponse resp, BinTransaction binTransaction) {
    this.Response = resp;
    this.Trans = binTransaction;
  }
}
