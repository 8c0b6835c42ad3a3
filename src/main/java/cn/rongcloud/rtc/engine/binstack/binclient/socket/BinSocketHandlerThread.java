/*
 * Runs queued BinSocketTask items on one consumer thread: producers call addTask, and run takes
 * tasks in order and passes each task's Response to its transaction's receiveResponse. The loop
 * continues while BinClient.isMainProcessRunning() returns true.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 此服务往BinSocketTask的队列中添加单元   {@link BinSocketTask}
 * 此线程引用来自BinSocket类的接收的解析完毕的Response  并通过拿出BinSocketTask的Response发送给对应Transaction进行消息回调
 */
public class BinSocketHandlerThread extends Thread {
    public BlockingQueue<BinSocketTask> _queue = new LinkedBlockingQueue<>();

    public BinSocketHandlerThread() {
        super("BinSocketHandlerThread");
    }

    /**
     * put on this unbounded queue does not wait for space; an interrupt is swallowed and the task
     * is dropped.
     */
    public void addTask(BinSocketTask task) {//向阻塞队列里面添加数据
        try {
            _queue.put(task);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Pending tasks are discarded without their responses being delivered.
     */
    public void clearTask() {
        _queue.clear();
    }

    @Override
    public void run() {
        BinClient.attachCurrentThreadUncatchExceptionHandler();
        BinSocketTask task;
        //此处的Transaction中只保存了request信息，返还消息的手段只有TransactionId
        while (BinClient.isMainProcessRunning()) {
            try {
                task = _queue.take();//先取出队列中的任务数据，如果没有数据则阻塞
                if (task != null) {
                    if (task.Trans != null) {
                        // A callback exception is printed and the loop goes on, so one failing
                        // transaction does not stop delivery to the others.
                        task.Trans.receiveResponse(task.Response); //有任务数据取出后便使用它作为基础进行回调
                    }
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("----------Task STOP!!------");
    }

}
