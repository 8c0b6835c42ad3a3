package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Cuts the received byte stream into messages. Bytes of a message not yet complete are kept for
 * the next parse, so one instance belongs to one socket.
 */
public class BinMessageParser {
    private byte[] _pending = new byte[0];

    public static void initialize() {
    }

    /**
     * Returns the messages completed by these bytes, or null when none is complete yet.
     */
    public synchronized LinkedList<BinMessage> parse(byte[] data, int size) {
        byte[] buffer = Arrays.copyOf(_pending, _pending.length + size);
        System.arraycopy(data, 0, buffer, _pending.length, size);
        LinkedList<BinMessage> messages = null;
        int offset = 0;
        while (buffer.length - offset >= 4) {
            int length = ByteBuffer.wrap(buffer, offset, 4).getInt();
            if (buffer.length - offset - 4 < length) {
                break;
            }
            if (messages == null) {
                messages = new LinkedList<>();
            }
            messages.add(decode(ByteBuffer.wrap(buffer, offset + 4, length)));
            offset += 4 + length;
        }
        _pending = Arrays.copyOfRange(buffer, offset, buffer.length);
        return messages;
    }

    private static BinMessage decode(ByteBuffer in) {
        byte kind = in.get();
        byte code = in.get();
        BinMessage message = kind == BinMessage.KIND_RESPONSE ? new BinResponse(code) : new BinRequest(code);
        while (in.hasRemaining()) {
            byte type = in.get();
            byte[] value = new byte[in.getInt()];
            in.get(value);
            if (type == BinBody.TYPE) {
                message.addBody(value);
            } else {
                message.addHeader(new BinHeader(type, value));
            }
        }
        return message;
    }
}
