package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public class BinResponse extends BinMessage {
    public static final byte OK = (byte) 0x80;

    private byte _code;

    public BinResponse(byte code) {
        this._code = code;
    }

    /**
     * Carries the request's headers back, so the call sequence keys it to the same transaction.
     */
    public BinResponse(BinRequest request, byte code) {
        this(code);
        for (BinHeader header : request.getHeaders()) {
            addHeader(header);
        }
    }

    public byte getResponseCode() {
        return _code;
    }

    public boolean isResponseCode(byte code) {
        return _code == code;
    }

    @Override
    byte kind() {
        return KIND_RESPONSE;
    }

    @Override
    byte code() {
        return _code;
    }
}
