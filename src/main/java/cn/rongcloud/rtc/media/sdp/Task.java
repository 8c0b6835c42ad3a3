package cn.rongcloud.rtc.media.sdp;

/**
 * A pub/sub step run by TaskCustomerThread. The thread waits after run() until taskDone() is
 * called, unless the task was already done inside run().
 */
public abstract class Task implements Runnable {
    private TaskCustomerThread mCustomer;
    private volatile boolean mDone;

    public void setCustomer(TaskCustomerThread customer) {
        this.mCustomer = customer;
    }

    public boolean isSync() {
        return mDone;
    }

    /**
     * The flag is set under the customer's lock, so a late call cannot wake the wait of a later
     * task.
     */
    public void taskDone() {
        if (mCustomer == null) {
            mDone = true;
            return;
        }
        synchronized (mCustomer) {
            mDone = true;
            mCustomer.notifyTask();
        }
    }
}
