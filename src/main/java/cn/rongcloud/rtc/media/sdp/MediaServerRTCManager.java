/*
 * Holds one shared task queue and a single worker thread, which starts when the instance is built
 * and takes the tasks one at a time. offerTask attaches each task to that worker before queueing
 * it. takeTask blocks until a task arrives. clearTask drops any queued tasks and wakes the worker
 * if it is waiting on an unfinished task.
 */
package cn.rongcloud.rtc.media.sdp;

import java.util.concurrent.LinkedBlockingQueue;

public class MediaServerRTCManager {
    private static final String TAG = MediaServerRTCManager.class.getSimpleName();

    private LinkedBlockingQueue<Task> mTasks = new LinkedBlockingQueue<>();
    private static MediaServerRTCManager instance = new MediaServerRTCManager();
    private TaskCustomerThread mTaskCustomer;

    public MediaServerRTCManager() {
        mTaskCustomer = new TaskCustomerThread();
        mTaskCustomer.start();
    }

    public static MediaServerRTCManager getInstance() {
        return instance;
    }

    public void init() {
        //do nothing
    }

    /**
     * 放入任务队列
     */
    public void offerTask(final Task task) {
        task.setCustomer(mTaskCustomer);
        mTasks.offer(task);
    }

    /**
     * 取任务
     */
    public Task takeTask() {
        Task task = null;
        try {
            // Blocks the calling worker until a task is queued.
            task = mTasks.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored, and null is returned instead of a task.
            Thread.currentThread().interrupt();
        }
        return task;
    }

    /**
     * 清理所有任务，保证线程不会被阻塞
     */
    public void clearTask() {
        mTasks.clear();
        // This wakes the worker if it is parked on an asynchronous task, so it goes back to take()
        // on the now empty queue.
        mTaskCustomer.notifyTask();
    }
}
