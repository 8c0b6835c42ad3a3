/*
 * Holds one message argument object and reads it whole or by position.
 */
package cn.rongcloud.rtc.engine;

/**
 * 消息参数的读取：单个参数即 obj 本身，多个参数为 Object[]
 */
public class MsgObjectWraper {
    private final Object mObj;

    public MsgObjectWraper(Object obj) {
        this.mObj = obj;
    }

    public Object getData() {
        return mObj;
    }

    public Object getData(int index) {
        if (mObj instanceof Object[]) {
            Object[] data = (Object[]) mObj;
            return index < data.length ? data[index] : null;
        }
        // A non-array object counts as the single argument at index 0; any other index gives null.
        return index == 0 ? mObj : null;
    }
}
