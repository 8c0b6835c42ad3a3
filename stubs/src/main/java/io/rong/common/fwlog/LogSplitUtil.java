// Stand-in for the IM library's log splitter: hands the record to FwLog.
package io.rong.common.fwlog;

public class LogSplitUtil {
    public static void write(int level, String tag, String keys, Object[] values) {
        FwLog.write(level, 1, tag, keys, values);
    }
}
