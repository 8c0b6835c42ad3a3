/*
 * Holds a message's headers and bodies in the order they were added and serializes them;
 * subclasses supply the kind and the code. addHeader also records the destination and
 * call-sequence headers in To and Csequence, and getKey uses Csequence to pair a response with its
 * request. toBytes builds the content first so that its length can prefix it, and toByteBuffer and
 * toHexString reuse that encoding.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A request or a response of the binstack protocol. On the wire: int length of what follows,
 * byte kind (0 request, 1 response), byte method or response code, then each header and body as
 * byte type, int length, value bytes.
 */
public abstract class BinMessage {
    static final byte KIND_REQUEST = 0;
    static final byte KIND_RESPONSE = 1;
    static final byte HEADER_TO = 2;
    static final byte HEADER_CSEQUENCE = 4;

    /**
     * These point to the last header of each type that was added, while getHeader returns the
     * first. The two differ when a type is added twice.
     */
    public BinHeader To;
    public BinHeader Csequence;

    /**
     * The getters return these lists themselves, so a caller's edits change what toBytes writes.
     */
    protected ArrayList<BinHeader> _headers = new ArrayList<>();
    protected ArrayList<BinBody> _bodys = new ArrayList<>();

    abstract byte kind();

    abstract byte code();

    public void addHeader(BinHeader header) {
        _headers.add(header);
        if (header.getType() == HEADER_TO) {
            To = header;
        } else if (header.getType() == HEADER_CSEQUENCE) {
            Csequence = header;
        }
    }

    public boolean containsHeader(byte type) {
        return getHeader(type) != null;
    }

    public BinHeader getHeader(byte type) {
        for (BinHeader header : _headers) {
            if (header.getType() == type) {
                return header;
            }
        }
        return null;
    }

    public ArrayList<BinHeader> getHeaders() {
        return _headers;
    }

    public void addBody(BinBody body) {
        _bodys.add(body);
    }

    public void addBody(byte[] body) {
        _bodys.add(new BinBody(body));
    }

    public void addBodys(ArrayList<BinBody> bodys) {
        _bodys.addAll(bodys);
    }

    /**
     * The first body, or null when there is none.
     */
    public BinBody getBody() {
        return _bodys.isEmpty() ? null : _bodys.get(0);
    }

    public ArrayList<BinBody> getBodys() {
        return _bodys;
    }

    /**
     * A request and its response share the call sequence header, which keys the transaction.
     */
    public String getKey() {
        // Null when no call-sequence header was added.
        return Csequence == null ? null : Csequence.getString();
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(content);
            out.writeByte(kind());
            out.writeByte(code());
            // All headers are written before any body, whatever order they were added in.
            for (BinHeader header : _headers) {
                write(out, header);
            }
            for (BinBody body : _bodys) {
                write(out, body);
            }
            out.flush();
            // The length prefix counts only the content. Kind, code and one header with value "ab"
            // make 2 + 7 = 9 bytes, so the array is 13 bytes long and starts 00 00 00 09.
            ByteBuffer buffer = ByteBuffer.allocate(4 + content.size());
            buffer.putInt(content.size());
            buffer.put(content.toByteArray());
            return buffer.array();
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw on write, so the exception is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    private static void write(DataOutputStream out, BinHeader header) throws IOException {
        // Bodies pass through here too, with type 0xFF from BinBody.
        out.writeByte(header.getType());
        out.writeInt(header.getValue().length);
        out.write(header.getValue());
    }

    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(toBytes());
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : toBytes()) {
            // Masking gives 0 to 255, so each byte prints as exactly two lowercase digits; for
            // example, -1 prints as ff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + code() + "] headers=" + _headers + " bodys=" + _bodys.size();
    }
}
