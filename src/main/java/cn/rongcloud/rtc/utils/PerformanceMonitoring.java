/*
 * Samples CPU usage under the object's lock. On Android O and later only cpuRate is updated, from
 * the current frequency of cpu0; below O, appRate and procRate come from the difference between
 * two readings of /proc files. countCpuData therefore needs at least two calls before the rates
 * move from 0; copy hands a snapshot of the rates to another thread, and relase clears the
 * baselines so the next call starts a fresh interval.
 */
package cn.rongcloud.rtc.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU 使用情况：Android O 以下由 /proc 统计应用与系统 CPU 占用率（%），O 及以上只能读取 CPU 频率（MHz）
 */
public class PerformanceMonitoring {
    private static final String TAG = "PerformanceMonitoring";
    private final int pid;
    private long lastTotal;
    private long lastIdle;
    private long lastApp;
    private float appRate;
    private float procRate;
    private float cpuRate;

    public PerformanceMonitoring(int pid) {
        this.pid = pid;
    }

    public boolean isAboveAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 采样一次，两次采样之间的差值得出占用率
     */
    public synchronized void countCpuData() {
        try {
            if (isAboveAndroidO()) {
                // scaling_cur_freq is in kHz, so dividing by 1000 gives MHz: 1804800 becomes
                // 1804.8.
                cpuRate = Long.parseLong(readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").trim()) / 1000f;
                return;
            }
            String[] cpu = readLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            // Index 0 is the "cpu" label; every later jiffy field is summed, and index 4 is the
            // idle field.
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]);
            String[] app = readLine("/proc/" + pid + "/stat").split("\\s+");
            // Indexes 13 and 14 are the utime and stime fields of /proc/<pid>/stat, together the
            // process's CPU time.
            long appTime = Long.parseLong(app[13]) + Long.parseLong(app[14]);
            // The first sample only sets the baselines; if total has not advanced the previous
            // rates are kept, which also avoids dividing by zero.
            if (lastTotal > 0 && total > lastTotal) {
                // Example: total grows by 1000 and idle by 700, so procRate is 100 * 300 / 1000 =
                // 30; app time growing by 50 makes appRate 5.
                procRate = 100f * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal);
                appRate = 100f * (appTime - lastApp) / (total - lastTotal);
            }
            lastTotal = total;
            lastIdle = idle;
            lastApp = appTime;
        } catch (Exception e) {
            FinLog.w(TAG, "countCpuData: " + e.getMessage());
        }
    }

    private static String readLine(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public synchronized float getCpuRate() {
        return cpuRate;
    }

    public synchronized float getAppRate() {
        return appRate;
    }

    public synchronized float getProcRate() {
        return procRate;
    }

    /**
     * 当前数值的副本，供异步上报使用
     */
    public synchronized PerformanceMonitoring copy() {
        // The copy gets only the rates; its baselines are 0, so sampling on the copy would start a
        // new interval.
        PerformanceMonitoring copy = new PerformanceMonitoring(pid);
        copy.appRate = appRate;
        copy.procRate = procRate;
        copy.cpuRate = cpuRate;
        return copy;
    }

    /**
     * Only the baselines are reset; the last rates stay readable until the next completed
     * interval.
     */
    public synchronized void relase() {
        lastTotal = 0;
        lastIdle = 0;
        lastApp = 0;
    }
}
