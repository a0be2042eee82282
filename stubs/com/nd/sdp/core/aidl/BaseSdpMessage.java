// Part of the IM transport stand-in (see CoreService): the carrier of a message to send, as it crosses to
// the transport: the packed content, its sequence number, the conversation and the type info.
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseSdpMessage implements Parcelable {

    private final String mContent;
    private final long mMsgSeq;
    private final String mConversationId;
    private int mOperation;
    private int mConcreteType;

    public BaseSdpMessage(IMessage message) {
        this(message.getSendContent(), message.getMsgSeq(), message.getConversationId());
    }

    private BaseSdpMessage(String content, long msgSeq, String conversationId) {
        mContent = content;
        mMsgSeq = msgSeq;
        mConversationId = conversationId;
    }

    public void setTypeInfo(int operation, int concreteType) {
        mOperation = operation;
        mConcreteType = concreteType;
    }

    public String getContent() {
        return mContent;
    }

    public long getMsgSeq() {
        return mMsgSeq;
    }

    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public String toString() {
        return "{seq=" + mMsgSeq + ", conversation=" + mConversationId + ", type=" + mOperation + "/" + mConcreteType
                + ", content=" + mContent + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContent);
        dest.writeLong(mMsgSeq);
        dest.writeString(mConversationId);
        dest.writeInt(mOperation);
        dest.writeInt(mConcreteType);
    }

    public static final Creator<BaseSdpMessage> CREATOR = new Creator<BaseSdpMessage>() {
        @Override
        public BaseSdpMessage createFromParcel(Parcel in) {
            BaseSdpMessage message = new BaseSdpMessage(in.readString(), in.readLong(), in.readString());
            message.setTypeInfo(in.readInt(), in.readInt());
            return message;
        }

        @Override
        public BaseSdpMessage[] newArray(int size) {
            return new BaseSdpMessage[size];
        }
    };
}
