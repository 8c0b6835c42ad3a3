/*
 * Stores one typed field as raw bytes. The constructors encode text as UTF-8 or a long as 8
 * big-endian bytes, and getString and getInt64 decode them. A null value becomes an empty array.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.nio.charset.Charset;

/**
 * One typed field of a message. Numbers are held as 8 bytes, big-endian; text as UTF-8.
 */
public class BinHeader {
    static final Charset UTF8 = Charset.forName("UTF-8");

    private byte _type;
    private byte[] _value;

    public BinHeader(byte type, byte[] value) {
        this._type = type;
        this._value = value == null ? new byte[0] : value;
    }

    public BinHeader(byte type, String value) {
        this(type, value == null ? null : value.getBytes(UTF8));
    }

    public BinHeader(byte type, long value) {
        this(type, new byte[8]);
        // Fills from the last byte back, taking the low 8 bits at each step: 258 becomes 00 00 00
        // 00 00 00 01 02.
        for (int i = 7; i >= 0; i--) {
            _value[i] = (byte) value;
            value >>>= 8;
        }
    }

    public byte getType() {
        return _type;
    }

    public byte[] getValue() {
        return _value;
    }

    public String getString() {
        return new String(_value, UTF8);
    }

    public long getInt64() {
        long value = 0;
        for (byte b : _value) {
            // Masking stops negative bytes from sign-extending. Shorter values decode too, so [01,
            // 02] gives 258.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    @Override
    public String toString() {
        return _type + ":" + getString();
    }
}
