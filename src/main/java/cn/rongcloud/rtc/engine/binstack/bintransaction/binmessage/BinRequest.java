/*
 * A request message whose method byte is also its generic code(). BinMessageParser builds one for
 * any kind byte other than KIND_RESPONSE.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public class BinRequest extends BinMessage {
    private byte _method;

    public BinRequest(byte method) {
        this._method = method;
    }

    public byte getMethod() {
        return _method;
    }

    public boolean isMethod(byte method) {
        return _method == method;
    }

    @Override
    byte kind() {
        return KIND_REQUEST;
    }

    @Override
    byte code() {
        return _method;
    }
}
