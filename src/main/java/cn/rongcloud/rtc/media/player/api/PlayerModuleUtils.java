/*
 * Holds process-wide player state as statics: the player that status queries read from, set by
 * RCPlayer on each prepare and cleared on teardown, and the log level RCPlayer applies to each new
 * native player. getStatusJSON turns the player's decoder, its decode and output frame rates and
 * its TCP speed into a JSON string. The formatedSpeed helpers convert a bytes-per-second count
 * into kilobytes.
 */
package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.media.player.RCMediaPlayer;

import java.util.Locale;

import org.json.JSONObject;

public class PlayerModuleUtils {

    /**
     * Holds whatever init last received; null means no status is reported.
     */
    private static RCMediaPlayer mMediaPlayer = null;
    private static PlayerLogLevel mLogLevel = PlayerLogLevel.LOG_ERROR;

    public static void init(RCMediaPlayer player) {
        mMediaPlayer = player;
    }

    /** 获取关键资源的Json
     *  包括：
     *    解码器、解码器的帧率、输出帧率、tcp_speed
     * */
    public static String getStatusJSON() {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // With no player, or if any call below throws, the method returns an empty string,
            // because json is assigned only after every field is filled.
            if (mMediaPlayer != null) {
                // Decoder id 1 is reported as avcodec and 2 as MediaCodec; any other value gives
                // an empty codecType.
                switch(mMediaPlayer.getVideoDecoder()) {
                    case 1:
                        jsonObject.putOpt("codecType", "avcodec");
                        break;
                    case 2:
                        jsonObject.putOpt("codecType", "MediaCodec");
                        break;
                    default:
                        jsonObject.putOpt("codecType", "");
                        break;
                }

                float fpsDecode = mMediaPlayer.getVideoDecodeFramesPerSecond();
                jsonObject.putOpt("fpsDecode", String.format(Locale.US, "%.2f", fpsDecode));

                float fpsOutput = mMediaPlayer.getVideoOutputFramesPerSecond();
                jsonObject.putOpt("fpsOutput", String.format(Locale.US, "%.2f", fpsOutput));

                long tcpSpeed = mMediaPlayer.getTcpSpeed();
                // Speed is formatted over a fixed one-second window, so 2500 bytes/s becomes "2.5
                // KB/s". Any value at or below 0, including -1, becomes "0 B/s".
                jsonObject.putOpt("tcpSpeed", String.format(Locale.US, "%s", formatedSpeed(tcpSpeed, 1000)));

                json = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 返回String形式的单位为KB的速度
     * */
    private static String formatedSpeed(long bytes, long elapsed_milli) {
        if (elapsed_milli <= 0) {
            return "0 B/s";
        }

        if (bytes <= 0) {
            return "0 B/s";
        }

        return String.format(Locale.US, "%.1f KB/s", formatedSpeed(bytes));
    }

    /**
     * 返回float形式的单位为KB的速度
     * */
    public static float formatedSpeed(long bytes_per_sec) {
        // -1 and 0 pass through unchanged; other values are divided by 1000, so 1500 gives 1.5.
        if (bytes_per_sec == -1) {
            return -1;
        }

        if (bytes_per_sec == 0) {
            return 0;
        }

        return ((float)bytes_per_sec  / 1000);
    }

    /**
     * 设置播放器日志等级
     * */
    public static void setPlayerLogLevel(PlayerLogLevel logLevel) {
        mLogLevel = logLevel;
    }

    /**
     * 获取播放器日志等级
     * */
    public static PlayerLogLevel getPlayerLogLevel() {
        return mLogLevel;
    }

    /**
     * 播放器日志等级
     * */
    public enum PlayerLogLevel {
        /**
         * These codes are the numeric levels handed to RCMediaPlayer.native_setLogLevel.
         */
        LOG_VERBOSE(2),
        LOG_DEBUG(3),
        LOG_WARN(5),
        LOG_ERROR(6),
        LOG_FATAL(7);
        private int code;
        public int getCode() {
            return code;
        }

        PlayerLogLevel(int val) {
            this.code = val;
        }
    }
}
