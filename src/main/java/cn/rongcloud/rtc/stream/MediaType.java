/*
 * Media kinds, each with a numeric value and a lowercase description.
 */
package cn.rongcloud.rtc.stream;

/**
 *
 * @hide
 */
public enum MediaType {
    AUDIO(0,"audio"),VIDEO (1,"video"),APPLICATION(2,"application");
    private int value;
    private String description;
    MediaType(int type,String description)
    {
        this.value = type;
        this.description = description;
    }

    /**
     * Linear search over the three constants by value; an unmatched number, such as 5, returns
     * AUDIO rather than null.
     */
    public static MediaType getMediaType(int type)
    {
        for(MediaType mediaType: MediaType.values())
        {
            if(type == mediaType.value)
                return mediaType;
        }
        return AUDIO;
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
