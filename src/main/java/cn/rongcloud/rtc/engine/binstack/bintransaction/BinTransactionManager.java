/*
 * Registers pending transactions by key and runs as a background thread that times out any
 * transaction idle for more than 60 seconds. The loop waits on a lock for the current step and
 * then scans all entries. put resets the step to 6000 ms and wakes the loop, while removing the
 * last entry sets the step to 0. The manager also issues call sequence headers from a counter, and
 * after close it times out every remaining entry before the thread ends.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.util.BinHashMap;
import cn.rongcloud.rtc.engine.binstack.util.BinLinkedNode;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BinTransactionManager extends Thread {
  /**
   * Scan interval and idle limit, both in milliseconds.
   */
  private static final int DefaultTimeStep = 6000, ExpiredTime = 60 * 1000;
  private BinHashMap<String, BinTransaction> _manager;
  private boolean _running;
  private Object _lock;
  private int _step;
  private AtomicLong _cseq;
  private IBinSocket _socket;

  public BinTransactionManager(IBinSocket binSocket) {
    setName("BinTransactionManager");
    this._manager = new BinHashMap<String, BinTransaction>();
    this._running = true;
    this._lock = new Object();
    this._step = DefaultTimeStep;
    this._socket = binSocket;
    this._cseq = new AtomicLong();
  }

  public BinHeader getCseqHeader() {
    // The counter wraps to 0 once it passes 0x7FFFFFFF, so the numeric part stays within int range
    // for the handler pool's Integer.valueOf; a value looks like "5-" followed by a random UUID.
    if (this._cseq.longValue() > 0x7FFFFFFF) this._cseq.set(0);
    // header type 4: call sequence
    return new BinHeader((byte) 4,
        this._cseq.getAndIncrement() + "-" + getUUID());
  }

  private synchronized String getUUID() {
    return UUID.randomUUID().toString();
  }

  public void run() {
    while (_running) {
      try {
        synchronized (_lock) {
          _lock.wait(_step);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Each pass walks the map's linked entries from the head until linkedListGet returns null.
      _manager.linkedListMoveToHead();
      BinTransaction trans;
      while ((trans = _manager.linkedListGet()) != null) {
        if (trans.isExpired(ExpiredTime)) {
          // Removing with isTimeout true zeroes the update time before timeOut fires, so a
          // response that arrives afterwards is ignored.
          this.remove(trans.getKey(), true);
          trans.timeOut();
        }
      }
    }
    // After close, every remaining transaction is timed out whatever its age.
    _manager.linkedListMoveToHead();
    BinTransaction trans;
    while ((trans = _manager.linkedListGet()) != null) {
      this.remove(trans.getKey(), true);
      trans.timeOut();
    }
  }

  public synchronized void remove(String key, boolean isTimeout) {
    BinLinkedNode<BinTransaction> node = _manager.remove(key);
    if (node != null && node.object() != null && isTimeout)
      node.object().setTransactionDateTime(0);
    // A step of 0 makes wait block until it is notified, so an empty map causes no periodic scans.
    if (_manager.length() == 0) _step = 0;
  }

  public synchronized void put(String key, BinTransaction value) {
    if (key != null) {
      _manager.add(key, value);
      _step = DefaultTimeStep;
      synchronized (_lock) {
        _lock.notify();
      }
    }
  }

  public synchronized BinTransaction get(String key) {
    return _manager.get(key);
  }

  /**
   * Notifying wakes the loop so that it exits and times out the remaining entries.
   */
  public void close() {
    if (_running) {
      _running = false;
      synchronized (_lock) {
        _lock.notify();
      }
    }
  }

  public IBinSocket getSocket() {
    return this._socket;
  }

  public BinTransaction create(BinRequest request, BinTransactionEvent event) {
    BinTransaction trans = new BinTransaction(this, request, event);
    // Only transactions with a listener are registered, because only they need a response or a
    // timeout delivered.
    if (event != null) this.put(request.getKey(), trans);
    return trans;
  }

  public void timeoutAll() {
    _manager.linkedListMoveToHead();
    BinTransaction trans;
    while ((trans = _manager.linkedListGet()) != null) {
      // Here timeOut runs before removal, but the listener still fires only once because timeOut
      // clears it.
      trans.timeOut();
      this.remove(trans.getKey(), true);
    }
  }
}
