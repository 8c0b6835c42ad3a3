/*
 * Wraps one setting value together with a flag that records whether local code has set it. Once
 * the flag is set, values arriving from the server are logged and dropped instead of applied.
 */
package cn.rongcloud.rtc.config;

import android.util.Log;

/**
 * RC 配置数据抽象泛型
 *
 * @param <T> 配置数据类型
 */
public class RongConfigField<T> {

    private static final String TAG = RongConfigField.class.getSimpleName();
    T value;
    private boolean localSetted = false;

    private RongConfigField(T value) {
        this.value = value;
    }

    public static <E> RongConfigField create(E e) {
        return new RongConfigField<>(e);
    }

    /**
     * 获取配置值
     *
     * @return 值
     */
    public T getValue() {
        return value;
    }

    /**
     * 获取当前配置是否在本地被设置过
     *
     * @return true - 被设置、false - 未曾被设置
     */
    public boolean isLocalSetted() {
        return localSetted;
    }

    public void setLocalSetted(boolean localSetted) {
        this.localSetted = localSetted;
    }

    /**
     * 保存本地定义的配置对应的值
     *
     * @param value 对应值
     */
    public synchronized void setLocalValue(T value) {
        localSetted = true;
        this.value = value;
    }

    /**
     * 保存服务端下发的值，如果本地已经设置过则无效
     *
     * @param value 对应值
     */
    public synchronized void setServerValue(T value) {
        // For example, after setLocalValue(640), a call to setServerValue(480) leaves 640. Calling
        // setLocalSetted(false) first lets the server value through.
        if (!localSetted) {
            this.value = value;
        } else {
            Log.w(TAG, "local value has already set " + value);
        }
    }
}
