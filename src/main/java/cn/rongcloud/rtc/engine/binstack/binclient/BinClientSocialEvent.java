/*
 * Declares callbacks for social notifications: a new topic, a deleted friend, a friend request,
 * friend approvals, and an attentive event carrying BinBody items, each keyed by a long user id.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;

import java.util.ArrayList;

public interface BinClientSocialEvent {
    void onNewTopicReceived(long userId, long topicId, String topicName);

    void onDeleteFriendReceived(long userId);

    void onAddFriendReceived(long userId, String nickName,
                             String requestMessage, long time);

    void onSocialApproveAddFriend(long userId);

    void onApproveAddFriendReceived(long userId, String nickName, long time);

    void onAttentiveReceived(int gender, long timestamp, long userId,
                             ArrayList<BinBody> bodies);
}
