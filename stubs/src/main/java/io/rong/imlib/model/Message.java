// Stand-in for the IM library's message: one content delivered in an RTC room conversation.
package io.rong.imlib.model;

public class Message {
    /**
     * Fields are final and set only by the constructor, unlike the Rong library's Message, which
     * has setters and Message.obtain.
     */
    private final String targetId;
    private final String senderUserId;
    private final String objectName;
    private final MessageContent content;
    private final String uId;

    public Message(String targetId, String senderUserId, String objectName, MessageContent content, String uId) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.objectName = objectName;
        this.content = content;
        this.uId = uId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getUId() {
        return uId;
    }

    @Override
    public String toString() {
        return "Message{targetId=" + targetId + ", sender=" + senderUserId + ", objectName=" + objectName + ", uId=" + uId + "}";
    }
}
