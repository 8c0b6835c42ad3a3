/*
 * Measures round-trip time to a host by running the system ping command once and parsing its
 * summary line. ping() passes the fixed count and timeout to cmdPing, which returns the whole
 * output only when the process exits with code 0 and an empty string otherwise. getRTTAvg then
 * takes the average from that text, and any failure on the way ends as -1.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CmdPing implements PingStrategy {

    /**
     * Each measurement sends one echo request; timeOut goes to ping's -W option, the wait in
     * seconds.
     */
    private static final int count = 1;
    private static final int timeOut = 1;

    private String cmdPing(String host, int count, int timeOut) {
        StringBuilder mStringBuilder = new StringBuilder();
        String pingInfo = "";
        Process ping = null;
        BufferedReader reader = null;
        try {
            String cmd = "ping -c " + count +" -W "+timeOut+" "+ host;
            Log.e("PingUtils","============   cmd:"+cmd);

            ping = Runtime.getRuntime().exec(cmd);
            // The process is awaited first, so the output read below is complete and the exit code
            // decides whether that output is returned.
            int waitFor = ping.waitFor();

            reader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                mStringBuilder.append(line).append("\n");
            }
            if (waitFor == 0) {
                pingInfo = mStringBuilder.toString();
            }

            Log.e("PingUtils","============end   cmd:"+(TextUtils.isEmpty(pingInfo)? "code:"+ waitFor :pingInfo));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PingUtils","============   cmd:"+e.getMessage());
        }finally{
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
            if (ping != null) {
                // Destroying the process in finally also covers the paths where exec or the
                // reading threw.
                ping.destroy();
            }
        }
        return pingInfo;
    }

    /**
     * 获取延迟统计的平均值
     */
    private float getRTTAvg(String info) {
        return getRTT(info, 1);
    }

    private float getRTT(String info, int position) {
        float rttAvg = -1;
        if (null != info) {
            try {
                // The summary looks like "rtt min/avg/max/mdev = 10.1/12.3/14.0/1.2 ms"; moving 19
                // characters past the marker's start skips the marker and " = ", leaving
                // "10.1/12.3/14.0/1.2 ms", and splitting on "/" gives 12.3 at position 1.
                String tempInfo = info.substring(info.indexOf("min/avg/max/mdev") + 19);
                String[] temps = tempInfo.split("/");
                switch (position){
                    case 0:
                        rttAvg = Float.parseFloat(temps[0]);//min
                        break;
                    case 1:
                        rttAvg = Float.parseFloat(temps[1]);//avg
                        break;
                    case 2:
                        rttAvg = Float.parseFloat(temps[2]);//max
                        break;
                    case 3:
                        rttAvg = Float.parseFloat(temps[3]);//mdev
                        break;
                }

            } catch (Exception e) {
                // Text without a parsable summary, including the empty string from a failed ping,
                // ends here as -1.
                rttAvg = -1;
            }

        }
        return rttAvg;
    }

    @Override
    public float ping(String ip) {
        String info = cmdPing(ip, count, timeOut);
        return getRTTAvg(info);
    }
}
