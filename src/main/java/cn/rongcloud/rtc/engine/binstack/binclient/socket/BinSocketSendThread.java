/*
 * Queues transactions from any thread and sends them one at a time on its own thread through the
 * socket, telling each transaction when its send fails. stopRunning clears the flag and
 * interrupts, so a thread blocked in take wakes up and exits.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;

import java.util.concurrent.LinkedBlockingQueue;

public class BinSocketSendThread extends Thread {
  LinkedBlockingQueue<BinTransaction> _queue;
  IBinSocket _socket;
  private boolean _running;

  public BinSocketSendThread(IBinSocket socket) {
    super("BinSocketSendThread");
    _queue = new LinkedBlockingQueue<BinTransaction>();
    _socket = null;

    this._running = true;
    _socket = socket;
  }

  public void send(BinTransaction trans) {
    try {
      this._queue.put(trans);
    } catch (InterruptedException e) {

    }
  }

  public void stopRunning() {
    this._running = false;
    this.interrupt();
  }

  public void run() {
    while (_running) {
      try {
        BinTransaction trans = _queue.take();
        // A false return from sendTo is the only failure signal this loop sees.
        if (!_socket.sendTo(trans.request())) {
          trans.onSendFailed();
        }
      } catch (InterruptedException e) {
      }
    }
  }
}
