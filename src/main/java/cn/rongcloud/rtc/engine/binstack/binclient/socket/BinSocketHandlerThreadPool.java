/*
 * Spreads received responses over a fixed set of handler threads so that responses with the same
 * sequence number and recipient always go to the same thread. addTask derives the thread index
 * from those two headers, and clearTask and stop apply to every thread. initialize must run before
 * any other call, because the thread array is null until then.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

public class BinSocketHandlerThreadPool {
  private static BinSocketHandlerThread[] _threads;

  public static void initialize(int length) {
    // A second call is ignored, so the first call fixes the pool size.
    if (_threads != null) return;
    _threads = new BinSocketHandlerThread[length];
    for (int i = 0; i < length; i++) {
      _threads[i] = new BinSocketHandlerThread();
      _threads[i].start();
    }
  }

  public synchronized static void addTask(BinResponse resp, BinTransaction trans) {
    BinSocketTask task = new BinSocketTask(resp, trans);
    int index = 0;
    long feed = 0;
    if (resp.Csequence != null) {
      String seq = resp.Csequence.getString();
      String ids[] = seq.split("-");
      feed += Integer.valueOf(ids[0]);
    }
    if (resp.To != null) {
      feed += resp.To.getInt64();
    }
    // Example: sequence "7-abc" and To 10 with 4 threads give feed 17, so the index is 1.
    feed = feed % _threads.length;
    index = (int) (feed % 100000);
    _threads[index].addTask(task);
  }

  static synchronized void clearTask() {
    for (BinSocketHandlerThread thread : _threads) {
      thread.clearTask();
    }
  }

  public static void stop() {
    for (Thread t : _threads) {
      t.interrupt();
    }
  }


}
