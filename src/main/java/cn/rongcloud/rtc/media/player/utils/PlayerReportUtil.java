/*
 * Builds structured log entries and passes them to LogSplitUtil.write. Each helper picks a prefix
 * (A- for the app layer, L- for the library layer) and a suffix (-T task, -R result, -O operate,
 * -S status, -E error) and joins them around the tag. For example,
 * libStatus("MediaPlayerOnVideoSizeChanged", ...) writes under
 * "L-MediaPlayerOnVideoSizeChanged-S". keys is a pipe-separated name list paired position by
 * position with values. The level is 3 by default and 1 for the error suffix, unless the caller
 * passes one.
 */
package cn.rongcloud.rtc.media.player.utils;

import io.rong.common.fwlog.LogSplitUtil;

/**
 * 播放器日志标准输出
 */
public class PlayerReportUtil {
    //LOG 前缀
    public static final String PREFIX_APP = "A-";
    public static final String PREFIX_LIB = "L-";
    //LOG 后缀
    public static final String SUFFIX_OPERATE = "-O";
    public static final String SUFFIX_STATUS = "-S";
    public static final String SUFFIX_TASK = "-T";
    public static final String SUFFIX_RESULT = "-R";
    public static final String SUFFIX_ERROR = "-E";
    //KEY
    public static final String KEY_ROOMID = "roomId";
    public static final String KEY_CODE = "code";
    //CODE
    public static final int CODE_SUCCESS = 0;

    /**
     * Used by the single-value appRes and libRes overloads, which log that value as roomId and
     * always log code 0.
     */
    public static final String KEY_ROOMIDCODE = "roomId|code";


    //APP LOG
    /**
     * 业务层 业务类型-TASK
     */
    public static void appTask(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }

    /**
     * 业务层 业务类型-RESULT 操作码 0
     *
     * @param value roomId
     */
    public static void appRes(String tag, String value) {
        // For example, appRes(tag, "r1") logs keys "roomId|code" with the values "r1" and 0.
        appRes(tag, KEY_ROOMIDCODE, value, CODE_SUCCESS);
    }

    /**
     * 业务层 业务类型-RESULT
     */
    public static void appRes(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_RESULT, keys, values);
    }

    public static void appError(String tag, String keys, Object... values) {
        // Passes level 1 explicitly, the same level that report would choose for the error suffix.
        report(PREFIX_APP, tag, SUFFIX_ERROR, 1, keys, values);
    }

    /**
     * 业务层 ERROR
     *
     * @param level 日志等级
     */
    public static void appError(String tag, int level, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, keys, values);
    }

    /**
     * 业务层 业务类型-OPERATE
     */
    public static void appOperate(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_OPERATE, keys, values);
    }

    /**
     * 业务层 业务类型-STATUS
     */
    public static void appStatus(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_STATUS, keys, values);
    }

    // LIB LOG

    /**
     * 写入 code 为 0 的成功日志
     */
    public static void libTask(String tag) {
        // Logs the key "code" with the value 0.
        libTask(tag, KEY_CODE, CODE_SUCCESS);
    }

    public static void libTask(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_TASK, keys, values);
    }

    /**
     * 写入 code 为 0 的成功日志
     */
    public static void libRes(String tag) {
        libRes(tag, KEY_CODE, CODE_SUCCESS);
    }


    /**
     * Java prefers this fixed-arity overload over the varargs one. So a call like libRes(tag, "x")
     * with exactly one String always lands here and treats "x" as a roomId.
     */
    public static void libRes(String tag, String value) {
        libRes(tag, KEY_ROOMIDCODE, value, CODE_SUCCESS);
    }


    public static void libRes(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, keys, values);
    }

    public static void libError(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, keys, values);
    }

    public static void libError(String tag, int level, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, level, keys, values);
    }


    /**
     * @param checkErrorCodeAndDegradeLevel 检测 API 返回错误码对应的降级等级
     */
    public static void libError(String tag, boolean checkErrorCodeAndDegradeLevel, String keys, Object... values) {
        // When the flag is false, report picks level 1 for the error suffix; when it is true,
        // level 1 is passed directly. Both branches log at level 1.
        if (!checkErrorCodeAndDegradeLevel) {
            libError(tag, keys, values);
        } else {
            report(PREFIX_LIB, tag, SUFFIX_ERROR, 1, keys, values);
        }
    }

    public static void libStatus(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_STATUS, keys, values);
    }


    /**
     * @param keys   日志中和value组合的链接在一起，如k1|k2|k3
     */
    public static void report(String prefix, String tag, String suffix, String keys, Object... values) {
        // 3 is used for every suffix except SUFFIX_ERROR.
        int level = 3;

        if (SUFFIX_ERROR.equals(suffix)) {
            level = 1;
        }
        write(level, prefix + tag + suffix, keys, values);
    }

    public static void report(String prefix, String tag, String suffix, int level, String keys, Object... values) {
        write(level, prefix + tag + suffix, keys, values);
    }

    private static void write(int level, String tag, String keys, Object... values) {
        // A null array, which happens only when null is passed explicitly as the varargs, becomes
        // a single empty string. A call with no values at all gives an empty array, which takes
        // the else branch.
        if (values == null) {
            LogSplitUtil.write(level, tag, keys, new Object[]{""});
        } else {
            LogSplitUtil.write(level, tag, keys, values);
        }
    }
}
