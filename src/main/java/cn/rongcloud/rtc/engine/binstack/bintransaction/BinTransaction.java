/*
 * Tracks one request/response exchange: it holds the request, any response, and a listener that
 * receives at most one of send-failed, response-received or timeout. All transactions share one
 * static manager, which they use to reach the socket and to register themselves again. sendRequest
 * queues the request on a connected socket or reports a failure. receiveResponse gathers bodies
 * from partial responses and delivers the complete response. Each final callback runs under a lock
 * on the key and then clears the listener, so any later callback does nothing.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

import java.util.ArrayList;

public class BinTransaction {
  private BinRequest _request;
  private BinResponse _response;
  private String _key;
  /**
   * Last activity time in milliseconds. The manager sets it to 0 when it removes the transaction
   * as timed out, and receiveResponse then ignores responses.
   */
  private long _updatetime;
  private BinTransaction _stateTransaction;
  private Object _stateObject;
  private ArrayList<BinBody> _bodyList;
  private static BinTransactionManager _manager;
  private BinTransactionEvent _event;

  /**
   * The manager is static, so each construction with a manager replaces it for every transaction. A call sequence
   * header is added only when the request has none.
   */
  BinTransaction(BinTransactionManager manager, BinRequest request, BinTransactionEvent event) {
    if (manager != null) BinTransaction._manager = manager;
    this._request = request;
    if (manager != null && this._request.Csequence == null)
      this._request.addHeader(manager.getCseqHeader());
    this._updatetime = System.currentTimeMillis();
    this._event = event;
    this._key = request.getKey();
    StringBuilder sb = new StringBuilder(256);
    sb.append("Method: [").append(_request.getMethod()).append("]; key:[").append(this._key)
        .append("]");
    System.out.println(
            "CinStack "
                    + "CreateTransaction") ;
  }

  /**
   * Removes the transaction without marking it as timed out, so _updatetime is kept and later
   * responses are still accepted.
   */
  public void removeKey() {
    if (BinTransaction._manager != null && this._key != null)
      BinTransaction._manager.remove(this._key, false);
  }

  public void setTransactionDateTime(long periodTime) {
    this._updatetime = periodTime;
  }

  public BinRequest request() {
    return this._request;
  }

  public BinResponse response() {
    return this._response;
  }

  public void setResponse(BinResponse resp) {
    this._response = resp;
  }

  /**
   * Uses the socket's queued send path; when no connected socket is available, the listener hears
   * of the failure at once.
   */
  public synchronized void sendRequest() {
    if (this._request != null) {
      if (BinTransaction._manager != null && BinTransaction._manager.getSocket() != null
          && BinTransaction._manager.getSocket().isConnected()) {
        BinTransaction._manager.getSocket().send(this);
      } else {
        // Locks on the key as the other final callbacks do, so only one of them reaches the
        // listener.
        synchronized (_key) {
          if (this._event != null) {
            this._event.onSendFailed(this);
            this._event = null;
          }
        }
      }
    }
  }

  public void sendResponse(byte retcode) {
    // Builds a reply to this transaction's own request with the given return code.
    sendResponse(new BinResponse(this._request, retcode));
  }

  public void sendResponse(BinResponse resp) {
    if (resp != null) {
      this._response = resp;
      if (BinTransaction._manager != null && BinTransaction._manager.getSocket() != null
          && BinTransaction._manager.getSocket().isConnected()) {
        // Responses skip the send queue and are written directly with sendTo; nothing is sent when
        // the socket is disconnected.
        BinTransaction._manager.getSocket().sendTo(this._response);
      }
    }
  }

  /**
   * Example: with expiredLength 60000 and the last update 61000 ms ago, 61000 > 60000, so the
   * transaction is expired; at exactly 60000 ms it is not.
   */
  boolean isExpired(long expiredLength) {
    return System.currentTimeMillis() - _updatetime > expiredLength;
  }

  public String getKey() {
    return _key;
  }

  public void saveBodies(ArrayList<BinBody> bodys) {
    if (this._bodyList == null) this._bodyList = new ArrayList<BinBody>();
    this._bodyList.addAll(bodys);
  }

  public void receiveResponse(BinResponse resp) {
    // A time of 0 marks a transaction already removed by timeout, so late responses are dropped.
    if (_updatetime == 0) return;
    this._response = resp;
    System.out.println(
            "CinStack "
                    + "ResponseReceived. TransactionKey:\r\n" + _key) ;
    System.out.println(
            "CinStack "
                    + "ResponseReceived. TransactionKey:\r\n" + _response) ;
    // A partial response: keep its bodies and wait for the rest
    if (resp.isResponseCode((byte) -78)) {
      saveBodies(resp.getBodys());
      // Refreshing the time and adding the transaction to the manager again keeps it from expiring
      // while the remaining parts arrive.
      update();
      BinTransaction._manager.put(this._key, this);
      return;
    } else {
      synchronized (_key) {
        if (this._event != null) {
          // Bodies saved from earlier partial responses are added to the final response before
          // delivery.
          if (_bodyList != null) this._response.addBodys(_bodyList);
          this._event.onResponseReceived(this);
          this._event = null;
        }
      }
    }
  }

  public void timeOut() {
    synchronized (_key) {
      if (this._event != null) {
        this._event.onTimeout(this);
        this._event = null;
      }
    }
  }

  public void setStateTransaction(BinTransaction stateTrans) {
    this._stateTransaction = stateTrans;
  }

  public BinTransaction getStateTransaction() {
    return this._stateTransaction;
  }

  public void setStateObject(Object stateObject) {
    this._stateObject = stateObject;
  }

  public Object getStateObject() {
    return this._stateObject;
  }

  /**
   * No manager is passed, so no call sequence header is added, the shared manager is left
   * unchanged, and the transaction is not registered.
   */
  public static BinTransaction create(BinRequest request, BinTransactionEvent event) {
    return new BinTransaction(null, request, event);
  }

  /**
   * The send thread calls this when sendTo fails.
   */
  public void onSendFailed() {
    synchronized (_key) {
      if (this._event != null) {
        this._event.onSendFailed(this);
        this._event = null;
      }
    }
  }

  /**
   * Restarts the clock that isExpired measures from.
   */
  void update() {
    this._updatetime = System.currentTimeMillis();
  }
}
