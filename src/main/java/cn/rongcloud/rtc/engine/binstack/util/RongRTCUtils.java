/*
 * Static helpers for the engine. ping runs the system ping command through executeCommand and
 * waitForProcess, with a 20 second limit, and collects the delay of each reply into a
 * SnifferModule. downLoadFromUrl opens an HTTP stream. div, formatDouble4 and getInt round half-up
 * with BigDecimal. setVideoMode reads the configured resolution from
 * RongRTCContext.ConfigParameter and writes that class's bitrate bounds back. The public static
 * fields are mutable global state shared by the whole process.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeoutException;

public class RongRTCUtils {

    /**
     * setVideoMode sets this to true whether or not the resolution matched one of its cases.
     */
    public static boolean VIDEOMODE = false;
    public static boolean isMediaStreamTiny = false;
    /**
     * Both values are copied from ConfigParameter once, when the class loads, so later changes to
     * videoWidth or videoHeight do not reach them.
     */
    public static int ProfileVideoWidth = RongRTCContext.ConfigParameter.videoWidth;
    public static int ProfileVideoHeight = RongRTCContext.ConfigParameter.videoHeight;

    /**
     * Delays are stored in reply order from slot 0, and slots with no matching reply keep -1.
     * count must parse as an int, because Integer.valueOf runs before the try and a bad value
     * throws out of the method.
     */
    public static SnifferModule ping(String host, String interval, String count, String payloadSize){
        FinLog.d("Sniffer Ping Test Start------");
        SnifferModule module = new SnifferModule();
        module.ArrayDelay= new float[Integer.valueOf(count)];
        //init data
        for (int i = 0; i < module.ArrayDelay.length; i++) {
            module.ArrayDelay[i]=-1;
        }
        module.HostAddr = host;
        // This string is only logged. The command runs from execArgs, so each value is passed as
        // one argument and is never split on spaces.
        String execString = "ping -c "+count+" -s "+payloadSize+" -w "+interval+" "+module.HostAddr;
        String[] execArgs = {"ping", "-c", count, "-s", payloadSize, "-w", interval, module.HostAddr};

        FinLog.d("Sniffer Ping Test "+ execString);
        // ping would read a host starting with '-' as an option, so such a host is refused and the
        // all -1 module is returned without running anything.
        if (module.HostAddr != null && module.HostAddr.startsWith("-")) {
            FinLog.d("Sniffer Ping Test invalid host: " + module.HostAddr);
            return module;
        }
        try {   //执行命令并获取输出
            Process process  = executeCommand(execArgs);
            // A null process means it did not exit within 20 seconds or the wait was interrupted,
            // so the module keeps only -1 values.
            if(null != process){
                InputStream input = process.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                try {
                StringBuffer buffer = new StringBuffer();
                String line="";
                int index = 0;
                // The output is read after the process has exited, from what it left in its stdout
                // pipe.
                while ((line = in.readLine()) != null){
                    String sourceString="";
                    buffer.append(line).append("\r\n");
                    FinLog.d("Sniffer Ping Test: " + line);
                    if(line.contains("time=")){
                        // For a line ending 'time=12.3 ms', the text between 'time=' and ' ms' is
                        // '12.3', stored as 12.3f. If a line has 'time=' but no ' ms', substring
                        // throws, and the delays stored so far are returned.
                        sourceString = line.substring(line.indexOf("time=")+"time=".length(), line.indexOf(" ms"));
                        if (!TextUtils.isEmpty(sourceString)) {
                            module.ArrayDelay[index] = Float.valueOf(sourceString);
                            // index advances only on parsed replies. A reply beyond the count
                            // slots therefore throws, and the catch returns the delays already
                            // stored.
                            index++;
                        }
                    }

                }
                } finally {
                    // Closing the reader also closes the process's input stream beneath it.
                    in.close();
                } }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // errors are ignored, the delays measured so far are returned
        }
        return module;
    }

    /**
     * Only the connect timeout is set, to 3000 ms. A malformed URL or a failed connection surfaces
     * as an IOException. The returned stream is open, and the caller closes it.
     */
    public static InputStream downLoadFromUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(3 * 1000);
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        InputStream inputStream = conn.getInputStream();

        return inputStream;
    }

    /**
     * Decodes with the platform default charset, and null input gives null.
     */
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        String str = new String(byteArray);
        return str;
    }

    /**
     * Each double is converted from its exact binary value, not from its decimal text. For
     * example, div(2, 3) gives 0.6667. A zero divisor throws ArithmeticException.
     */
    public static double div(double vl1, double vl2) { // 进行除法运算，保留4位小数，四舍五入
        BigDecimal b1 = new BigDecimal(vl1);
        BigDecimal b2 = new BigDecimal(vl2);
        return b1.divide(b2, 4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * For example, 1.23456 gives 1.2346.
     */
    public static double formatDouble4(double d) {
        //四舍五入
        BigDecimal bg = new BigDecimal(d).setScale(4, RoundingMode.HALF_UP);
        return bg.doubleValue();
    }

    /**
     * Half-up rounds ties away from zero, so 2.5 gives 3 and -2.5 gives -3. A result outside the
     * int range makes parseInt throw NumberFormatException.
     */
    public static int getInt(double d) {
        //四舍五入
        BigDecimal bg = new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP);
        return Integer.parseInt(bg.toString());
    }


    /**
     * Runtime.exec(String) splits the command on whitespace. The result is null if the process is
     * still running after 20 seconds.
     */
    public static Process executeCommand(String command) throws IOException, InterruptedException, TimeoutException {
        return waitForProcess(Runtime.getRuntime().exec(command));
    }

    /**
     * In this array form each element is passed as exactly one argument, which is what ping uses.
     */
    private static Process executeCommand(String[] command) throws IOException, InterruptedException, TimeoutException {
        return waitForProcess(Runtime.getRuntime().exec(command));
    }

    /**
     * The wait runs on a separate thread so that it can be bounded: join gives up after 20000 ms,
     * and a null exit code then means the process is still running. In that case it is destroyed
     * and null is returned. If the calling thread is interrupted, the worker is interrupted too,
     * the caller's interrupt flag is restored, and the process is destroyed in the same way.
     */
    private static Process waitForProcess(Process process) {
        Worker worker = new Worker(process);
        worker.start();
        try {
            worker.join(20000);
            if (worker.exit != null)
               return process;
        } catch(InterruptedException ex) {
            worker.interrupt();
            Thread.currentThread().interrupt();
        }
        process.destroy();
        process = null;
        return process;
    }
    private static class Worker extends Thread {
		private final Process process;
        /**
         * Stays null until waitFor returns the exit code, and waitForProcess reads null as a
         * timeout.
         */
        private Integer exit;
        private Worker(Process process) {
            this.process = process;
        }
        public void run() {
            try {
                exit = process.waitFor();
            } catch (InterruptedException ignore) {
                // Reached when waitForProcess interrupts the worker, so exit stays null.
                return;
            }
        }
    }

    /**
     * Builds a 'widthxheight' key. The defaults 480 and 640 give '480x640', which sets minRate to
     * 350 for VideoModeHighresolution and to 100 otherwise, and maxRate to 500 in both. maxRate is
     * the same for both modes in every case. A size with no matching case leaves both rates
     * unchanged.
     */
    public static void setVideoMode(RongRTCEngine.TEnumVideoMode tEnumVideoMode){
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(RongRTCContext.ConfigParameter.videoWidth);
            stringBuffer.append("x").append(RongRTCContext.ConfigParameter.videoHeight);
            FinLog.i("setVideoMode ="+stringBuffer.toString());
            switch (stringBuffer.toString()){
                case "144x256":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?120:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?240:240;
                    break;
                case "240x320":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?150:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?320:320;
                    break;
                case "368x480":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?200:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?350:350;
                    break;
                case "360x640":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?250:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?400:400;
                    break;
                case "480x640":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?350:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?500:500;
                    break;
                case "480x720":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?400:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?600:600;
                    break;
                case "720x1280":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?750:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?1500:1500;
                    break;
                case "1088x1920":
                    RongRTCContext.ConfigParameter.minRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?1500:100;
                    RongRTCContext.ConfigParameter.maxRate = (tEnumVideoMode== RongRTCEngine.TEnumVideoMode.VideoModeHighresolution)?2500:2500;
                    break;
            }
            VIDEOMODE=true;
        }catch (Exception e){
            e.printStackTrace();
            FinLog.i("Setting up local video mode to send errors."+e.getMessage());
        }

    }

}
