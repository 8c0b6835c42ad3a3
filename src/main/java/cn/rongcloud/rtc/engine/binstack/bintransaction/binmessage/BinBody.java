package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

/**
 * A body of a message; a message may carry several.
 */
public class BinBody extends BinHeader {
    static final byte TYPE = (byte) 0xFF;

    public BinBody(String value) {
        super(TYPE, value);
    }

    public BinBody(byte[] value) {
        super(TYPE, value);
    }
}
