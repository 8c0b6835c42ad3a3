package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;

/**
 * Receives every message the socket parses.
 */
public interface IBinSocketReceiveHandler {
    void received(BinMessage message);
}
