/*
 * Runs tasks one at a time on a single named worker thread, in the order they are submitted. Tasks
 * enter through execute, clear drops those not yet started, and shutDown refuses new work while
 * letting queued tasks finish.
 */
package cn.rongcloud.rtc.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 单线程执行器，可清空尚未执行的任务
 */
public class SingleThreadExecutorProxy {
    private final ThreadPoolExecutor executor;

    private SingleThreadExecutorProxy(final String name) {
        // One core and one max thread over an unbounded queue: tasks never run in parallel and are
        // never rejected for lack of room.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, name);
                }
            });
    }

    public static SingleThreadExecutorProxy createSingleThreadExecutor(String name) {
        return new SingleThreadExecutorProxy(name);
    }

    public void execute(Runnable runnable) {
        // After shutDown the task is dropped silently instead of reaching the executor.
        if (!executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    public void clear() {
        // Only waiting tasks are removed; a task already running keeps going.
        executor.getQueue().clear();
    }

    public void shutDown() {
        executor.shutdown();
    }
}
