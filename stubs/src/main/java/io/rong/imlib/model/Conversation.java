// Stand-in for the IM library's conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM, RTC_ROOM
    }
}
