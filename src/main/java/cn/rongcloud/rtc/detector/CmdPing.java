/*
 * Measures round-trip latency to a host by running the system ping or ping6 command once with a
 * one-second wait, then taking the average RTT from its summary line. ping() feeds the output of
 * cmdPing() into getRTTAvg(). cmdPing() returns the command's output only when it exits with code
 * 0, and an empty string otherwise. Missing or unparsable output ends as -1.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CmdPing implements PingStrategy{
    /**
     * Passed as the -W argument, while count is passed as -c, so exactly one echo request is sent.
     */
    private static final int timeOut = 1;  //超时设置1S
    private static final int count = 1;
    /**
     * ping ip -count -W
     * ping服务器
     */
    private String cmdPing(String url, int count, int timeout, boolean ipv6) {
        StringBuilder buffer = new StringBuilder();
        String tempInfo = "";
        BufferedReader in = null;
        int code = -1;
        Process process = null;
        // A host starting with "-" would be read by ping as an option, so it is rejected with an
        // empty result.
        if (TextUtils.isEmpty(url) || url.startsWith("-")) {
            return tempInfo;
        }
        try {
            String[] cmd = new String[]{ipv6 ? "ping6" : "ping", "-c", String.valueOf(count), "-W", String.valueOf(timeout), url};
            Log.e("PingUtils", "============" + "start " + "  cmd: " + TextUtils.join(" ", cmd));
            process = Runtime.getRuntime().exec(cmd);
            // Blocks until ping exits. Stdout is read only afterwards, and a non-zero exit code
            // discards it.
            code = process.waitFor();
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            tempInfo = code == 0 ? buffer.toString() : tempInfo;
            Log.e("PingUtils", "============" + "end   cmd:" + "\n" + (TextUtils.isEmpty(tempInfo) ? "code:" + code : tempInfo));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PingUtils", "============" + " " + "  cmd:" + e.getMessage());
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return tempInfo;
    }

    /**
     * 取平均延时
     */
    private float getRTTAvg(String pingString) {
        return getRTT(pingString, 1);
    }

    private float getRTT(String pingString, int mode) {
        try {
            // Skips past "min/avg/max/mdev" plus the " = " after it (16 + 3 = 19 characters). So
            // "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.1 ms" leaves "1.2/3.4/5.6/0.1 ms", and the
            // split puts the average 3.4 at index 1. An empty input makes substring(18) throw,
            // which yields -1.
            String tempInfo = (null == pingString ? "" : pingString.substring(pingString.indexOf("min/avg/max/mdev") + 19));
            String[] temps = tempInfo.split("/");
            switch (mode) {
                case 0:
                    return Float.parseFloat(temps[0]);
                case 1:
                    return Float.parseFloat(temps[1]);
                case 2:
                    return Float.parseFloat(temps[2]);
                case 3:
                    return Float.parseFloat(temps[3]);
                default:
                    return -1;
            }
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public float ping(String host, boolean ipv6) {
        String result = cmdPing(host, count, timeOut, ipv6);
        return getRTTAvg(result);
    }
}
