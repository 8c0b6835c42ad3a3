/*
 * Makes a random 22-character id from the 16 bytes of a UUID, most significant half first.
 */
package cn.rongcloud.rtc.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 22 位 UUID：随机 UUID 的 16 个字节经 URL 安全的 Base64 编码（无填充）
 */
public class UUID22 {

    public static String getUUID22() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        // 16 bytes are 128 bits; at 6 bits per Base64 character that needs 22 characters, with no
        // padding or line break added.
        return Base64.encodeToString(buffer.array(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
