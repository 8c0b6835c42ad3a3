/*
 * Builds interleaved little-endian 16-bit PCM samples and writes them behind a 44-byte WAV header
 * whose sizes and rates come from the PCM length and the given format.
 */
package cn.rongcloud.rtc.media.player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes the small 16-bit PCM WAV files the player tests play. */
public final class TestWav {
    private TestWav() {
    }

    /** A rising saw tooth, so every sample differs from its neighbours. */
    public static byte[] pcm(int frames, int channels) {
        // Two bytes per sample per channel: 2400 mono frames give 4800 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                // The modulo keeps values in 0..29999, below Short.MAX_VALUE, so the cast never
                // wraps; frame 2 of channel 1 gives 2*37 + 1000 = 1074.
                pcm.putShort((short) ((i * 37 + c * 1000) % 30000));
            }
        }
        return pcm.array();
    }

    public static File write(File file, int sampleRate, int channels, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data length: the 44-byte header minus the 8 bytes of "RIFF" and
        // this size field.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        // The fmt chunk: size 16, format 1 for PCM, channel count, sample rate, byte rate
        // rate*channels*2 (16000 for 8000 Hz mono), block align channels*2 and 16 bits per sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
        return file;
    }
}
