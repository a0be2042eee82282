// Part of the IM transport stand-in (see CoreService): what the transport sends of a message.
package com.nd.sdp.core.aidl;

public interface IMessage {
    /** The packed message: header lines, a blank line, the body. */
    String getSendContent();

    /** The number that ties the server's answer to this message. */
    long getMsgSeq();

    /** The conversation it goes to. */
    String getConversationId();
}
