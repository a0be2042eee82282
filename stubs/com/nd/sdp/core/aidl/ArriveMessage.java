// Part of the IM transport stand-in (see CoreService): an arrived message as the transport hands it to
// the program, its fields those of the server's inbox item.
package com.nd.sdp.core.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ArriveMessage implements IArriveMessage, Parcelable {

    private final Bundle mData;

    /** The fields by the server's names: owner_uid, msg_id, time, inbox_msg_id, msg_seq, content, ... */
    public ArriveMessage(Bundle data) {
        mData = data;
    }

    public long getOwnerUid() {
        return mData.getLong("owner_uid");
    }

    public long getMsgId() {
        return mData.getLong("msg_id");
    }

    public long getTime() {
        return mData.getLong("time");
    }

    public long getInboxMsgId() {
        return mData.getLong("inbox_msg_id");
    }

    public long getMsgSeq() {
        return mData.getLong("msg_seq");
    }

    public String getContent() {
        return mData.getString("content");
    }

    public String getSenderUri() {
        return mData.getString("sender");
    }

    public String getConversationId() {
        return mData.getString("conversation_id");
    }

    public boolean isRead() {
        return mData.getBoolean("read");
    }

    public boolean isRecall() {
        return mData.getBoolean("recall");
    }

    public boolean isListen() {
        return mData.getBoolean("listen");
    }

    public int getConvType() {
        return mData.getInt("conv_type");
    }

    public int getPlatformType() {
        return mData.getInt("platform_type");
    }

    @Override
    public String toString() {
        return mData.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }

    public static final Creator<ArriveMessage> CREATOR = new Creator<ArriveMessage>() {
        @Override
        public ArriveMessage createFromParcel(Parcel in) {
            return new ArriveMessage(in.readBundle(ArriveMessage.class.getClassLoader()));
        }

        @Override
        public ArriveMessage[] newArray(int size) {
            return new ArriveMessage[size];
        }
    };
}
