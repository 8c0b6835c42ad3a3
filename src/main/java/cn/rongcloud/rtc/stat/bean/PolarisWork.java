package cn.rongcloud.rtc.stat.bean;

/**
 * 北极星上报任务
 */
public abstract class PolarisWork {

    private final String name;

    protected PolarisWork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Drops what the work holds once it is sent or discarded.
     */
    public abstract void release();
}
