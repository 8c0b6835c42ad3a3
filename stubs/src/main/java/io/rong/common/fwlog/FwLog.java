// Stand-in for the IM library's structured log writer: one line per record through android.util.Log.
package io.rong.common.fwlog;

import android.util.Log;

import java.util.Arrays;

public class FwLog {
    public static void write(int level, int type, String tag, String keys, Object... values) {
        Log.println(level < 0 ? Log.INFO : Log.DEBUG, "FwLog", tag + " " + keys + " " + Arrays.deepToString(values));
    }
}
