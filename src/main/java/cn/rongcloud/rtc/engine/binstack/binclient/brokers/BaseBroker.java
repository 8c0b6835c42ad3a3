/*
 * Gives brokers helpers to build requests and routes each transaction outcome to two abstract
 * methods. getRequest stores the event as an 8-byte header of type 10, and getEvent reads it back
 * from the request when the transaction ends. An OK response goes to onResponseOk. A non-OK code,
 * a timeout or a send failure goes to onRespNotOk with a failure byte.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionEvent;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

/**
 * Builds requests that carry the broker's event number and turns a transaction's end into
 * onResponseOk or onRespNotOk. The event stays on the request, so the reply need not carry it.
 */
public abstract class BaseBroker implements BinTransactionEvent {
    private static final byte HEADER_EVENT = 10;
    /**
     * failedType holds the server's response code for non-OK replies, or one of these two values
     * for local failures.
     */
    public static final byte FAILED_TIMEOUT = 1;
    public static final byte FAILED_SEND = 2;

    protected BinRequest getRequest(byte method, int event) {
        BinRequest request = new BinRequest(method);
        addHeader(request, HEADER_EVENT, event);
        return request;
    }

    protected void addHeader(BinMessage message, byte type, long value) {
        message.addHeader(new BinHeader(type, value));
    }

    protected void addHeader(BinMessage message, byte type, String value) {
        message.addHeader(new BinHeader(type, value));
    }

    protected void addBody(BinMessage message, BinBody body) {
        message.addBody(body);
    }

    protected int getEvent(BinTransaction transaction) {
        BinHeader header = transaction.request().getHeader(HEADER_EVENT);
        // A missing header gives -1. Otherwise the 8-byte value is narrowed to int, so event 7,
        // stored as 00…07, reads back as 7.
        return header == null ? -1 : (int) header.getInt64();
    }

    @Override
    public void onResponseReceived(BinTransaction transaction) {
        BinResponse response = transaction.response();
        if (response.isResponseCode(BinResponse.OK)) {
            onResponseOk(transaction, response);
        } else {
            // The response code is passed through unchanged as failedType.
            onRespNotOk(response.getResponseCode(), transaction);
        }
    }

    @Override
    public void onTimeout(BinTransaction transaction) {
        onRespNotOk(FAILED_TIMEOUT, transaction);
    }

    @Override
    public void onSendFailed(BinTransaction transaction) {
        onRespNotOk(FAILED_SEND, transaction);
    }

    public abstract void onResponseOk(BinTransaction transaction, BinResponse response);

    public abstract void onRespNotOk(byte failedType, BinTransaction transaction);
}
