package cn.rongcloud.rtc.engine.binstack.bintransaction;

/**
 * How a transaction ends: at most one of these is called for it.
 */
public interface BinTransactionEvent {
    void onResponseReceived(BinTransaction transaction);

    void onTimeout(BinTransaction transaction);

    void onSendFailed(BinTransaction transaction);
}
