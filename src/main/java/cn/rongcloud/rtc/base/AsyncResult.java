/*
 * Turns a callback-based call into a blocking one. A TemporaryResult is created, a callback fills
 * it through setAndNotify, and the calling thread blocks in waitForGetResult until it is filled,
 * then receives an immutable AsyncResult snapshot. The setters and the wait share the
 * TemporaryResult's own monitor, so a result set before the wait begins is not lost. The create
 * overloads without a thread return results that are already done.
 */
package cn.rongcloud.rtc.base;

/**
 * 同步调用的结果：errorCode 为 null 表示成功
 */
public class AsyncResult<T> {
    private final T data;
    private final RTCErrorCode errorCode;

    private AsyncResult(T data, RTCErrorCode errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }

    public boolean isFailed() {
        return errorCode != null;
    }

    public RTCErrorCode getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    /**
     * 已完成的成功结果，数据为 null
     */
    public static <T> TemporaryResult<T> create() {
        // The cast picks the error-code overload, so the result is done with null data and a null
        // error code, which isFailed reports as success.
        return create((RTCErrorCode) null);
    }

    /**
     * 已完成的成功结果
     */
    public static <T> TemporaryResult<T> create(T data) {
        TemporaryResult<T> result = new TemporaryResult<>(null);
        result.setAndNotify(data);
        return result;
    }

    /**
     * 已完成的结果，errorCode 为 null 时表示成功
     */
    public static <T> TemporaryResult<T> create(RTCErrorCode errorCode) {
        TemporaryResult<T> result = new TemporaryResult<>(null);
        result.setAndNotify(errorCode);
        return result;
    }

    /**
     * @param thread 等待结果的线程，它被中断时等待结束，结果为失败 UnknownError
     */
    public static <T> TemporaryResult<T> create(Thread thread) {
        return create(thread, RTCErrorCode.UnknownError);
    }

    /**
     * @param thread      等待结果的线程
     * @param initialCode 等待被中断时的结果
     */
    public static <T> TemporaryResult<T> create(Thread thread, RTCErrorCode initialCode) {
        // The result starts not done, and initialCode stays as its error code until a setAndNotify
        // call replaces it.
        return new TemporaryResult<>(initialCode);
    }

    /**
     * 由回调填入结果并唤醒等待的线程
     */
    public static class TemporaryResult<T> {
        private T data;
        private RTCErrorCode errorCode;
        private boolean done;

        private TemporaryResult(RTCErrorCode initialCode) {
            this.errorCode = initialCode;
        }

        public synchronized void setAndNotify(T data) {
            this.data = data;
            this.errorCode = null;
            this.done = true;
            notifyAll();
        }

        /**
         * null 表示成功且没有数据
         */
        public synchronized void setAndNotify(RTCErrorCode errorCode) {
            this.data = null;
            this.errorCode = errorCode;
            this.done = true;
            notifyAll();
        }

        public synchronized AsyncResult<T> waitForGetResult() {
            // Looping on done, rather than waiting once, keeps a spurious wake-up from returning
            // early.
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting. The snapshot then holds
                    // whatever was last set, such as the initial UnknownError if no callback came.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return getResult();
        }

        public synchronized AsyncResult<T> getResult() {
            return new AsyncResult<>(data, errorCode);
        }
    }
}
