// Part of the IM transport stand-in (see CoreService): a message the server delivered to the signed-in user.
package com.nd.sdp.core.aidl;

public interface IArriveMessage {
    long getOwnerUid();

    long getMsgId();

    long getTime();

    long getInboxMsgId();

    long getMsgSeq();

    String getContent();

    String getSenderUri();

    String getConversationId();

    boolean isRead();

    boolean isRecall();

    boolean isListen();

    int getConvType();

    int getPlatformType();
}
