/*
 * Runs queued tasks in order on one named thread and holds its own monitor while each task runs. A
 * task that is not sync leaves the thread in wait() until notifyTask is called, so the next task
 * starts only after that signal.
 */
package cn.rongcloud.rtc.media.sdp;

import android.util.Log;

import cn.rongcloud.rtc.utils.FinLog;

public class TaskCustomerThread extends Thread {
    private static final String TAG = "TaskCustomerThread";

    public TaskCustomerThread() {
        super(TAG);
    }

    @Override
    public void run() {
        Task lockTask;
        while (true) {
            FinLog.v(TAG, "run()");
            lockTask = MediaServerRTCManager.getInstance().takeTask();
            Log.i(TAG, "task-->" + lockTask);
            // notifyTask locks this same object, so another thread cannot notify in the gap
            // between run() returning and wait() releasing the lock.
            synchronized (this) {
                try {
                    lockTask.run();
                    FinLog.v(TAG, "lockTask wait()");
                    if (!lockTask.isSync()) {
                        // A sync task skips this wait, so the loop takes the next task at once.
                        wait();
                    }
                } catch (InterruptedException e) {
                    FinLog.v(TAG, "lockTask InterruptedException " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void notifyTask() {
        FinLog.v(TAG, "notifyTask()");
        synchronized (this) {
            notifyAll();
        }
    }
}
