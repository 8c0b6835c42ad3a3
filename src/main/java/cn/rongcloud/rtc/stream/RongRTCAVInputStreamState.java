/*
 * Subscription states of an input stream, numbered 0 to 3, each with a description.
 */
package cn.rongcloud.rtc.stream;

/**
 * @hide
 */
public enum RongRTCAVInputStreamState {
    INIT(0,"init"),SUBSCRIBING(1,"subscribing"),SUBSCRIBED(2,"Subscribed"),UNSUBSCRIBING(3,"unSubscribing");
    private int value;
    private String description;
    RongRTCAVInputStreamState(int type, String description)
    {
        this.value = type;
        this.description = description;
    }

    /**
     * Linear search by number; unknown numbers fall back to INIT, so the result is never null.
     */
    public static RongRTCAVInputStreamState getAVInputStreamState(int type)
    {
        for(RongRTCAVInputStreamState streamState: RongRTCAVInputStreamState.values())
        {
            if(type == streamState.value)
                return streamState;
        }
        return INIT;
    }
    public int getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }
}
