/*
 * Describes one media stream: its type, URL, id, tag, owning user and resource state. Equality and
 * hashing depend only on media type and tag, so two streams with different ids but the same type
 * and tag compare equal. release clears the URL and the id and resets the state, leaving type, tag
 * and user in place.
 */
package cn.rongcloud.rtc.stream;

import android.text.TextUtils;

public class RongRTCStream {
    MediaType mediaType;
    String mediaUrl;
    String mediaId;
    String tag;
    String userId;
    /**
     * New streams start NORMAL, and release resets the state to this as well.
     */
    ResourceState resourceState = ResourceState.NORMAL;

    public RongRTCStream(String mediaId, MediaType type) {
        this.mediaId = mediaId;
        this.mediaType = type;
    }

    public RongRTCStream() {
    }

    /**
     * The constructors chain: each larger one delegates to the smaller one and then sets its extra
     * fields.
     */
    public RongRTCStream(String mediaId,MediaType type,String mediaUrl)
    {
        this(mediaId, type);
        this.mediaUrl = mediaUrl;
    }
    public RongRTCStream(String mediaId,MediaType type,String mediaUrl,String tag,String userId , ResourceState resourceState)
    {
        this(mediaId, type, mediaUrl);
        this.tag = tag;
        this.userId = userId;
        // A null resourceState passed here replaces the NORMAL default.
        this.resourceState = resourceState;
    }
    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public String getTag()
    {
        return tag;
    }


    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "RongRTCStream{" +
                "mediaType=" + mediaType +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", tag='" + tag + '\'' +
                ", userId='" + userId + '\'' +
                ", resourceState=" + resourceState +
                '}';
    }

    protected void release() {
        this.mediaUrl = null;
        this.mediaId = null;
        this.resourceState = ResourceState.NORMAL;
    }

    public ResourceState getResourceState() {
        return resourceState;
    }

    public void setResourceState(ResourceState resourceState) {
        this.resourceState = resourceState;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal; otherwise any RongRTCStream with the same mediaType and a
        // tag equal by TextUtils.equals is equal, and two null tags count as equal.
        boolean isEqual = super.equals(obj);
        if (!isEqual && obj instanceof RongRTCStream) {
            isEqual = getMediaType() == ((RongRTCStream) obj).getMediaType() && TextUtils.equals(getTag(), ((RongRTCStream) obj).getTag());
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Computes 31 times the mediaType hash plus the tag hash, with 0 for either when null,
        // which matches equals; changing either field after the stream is put into a hashed
        // collection changes its hash.
        int result = mediaType != null ? mediaType.hashCode() : 0;
        return 31 * result + (tag != null ? tag.hashCode() : 0);
    }
}
