/*
 * A user's profile summary, bound from JSON (dentry_id, gender, id, join_date, org_id, user_id)
 * and carried across components as a Parcel. The parcel layout follows its own order rather than
 * the field declaration order: uid, org id, join date, gender, dentry id, then id. writeToParcel
 * and the Parcel constructor both keep this order.
 */
package com.nd.photomeet.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 描述：用户头像及相关信息
 */
public class UserInfo implements Parcelable {

    @JsonProperty("dentry_id")
    private String  mDentryId;

    /**
     * Stored as the raw integer from JSON; no mapping to a named gender is done here.
     */
    @JsonProperty("gender")
    private int mGender;

    /**
     * Separate from user_id: id is a string field and user_id a long, each bound on its own.
     */
    @JsonProperty("id")
    private String  mId;

    @JsonProperty("join_date")
    private String  mJoinDate;

    @JsonProperty("org_id")
    private long mOrgId;

    @JsonProperty("user_id")
    private long mUid;

    public String getmDentryId() {
        return mDentryId;
    }

    public void setmDentryId(String mDentryId) {
        this.mDentryId = mDentryId;
    }

    public int getmGender() {
        return mGender;
    }

    public void setmGender(int mGender) {
        this.mGender = mGender;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmJoinDate() {
        return mJoinDate;
    }

    public void setmJoinDate(String mJoinDate) {
        this.mJoinDate = mJoinDate;
    }

    public long getmOrgId() {
        return mOrgId;
    }

    public void setmOrgId(long mOrgId) {
        this.mOrgId = mOrgId;
    }

    public long getmUid() {
        return mUid;
    }

    public void setmUid(long mUid) {
        this.mUid = mUid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mUid);
        dest.writeLong(mOrgId);
        dest.writeString(mJoinDate);
        dest.writeInt(mGender);
        dest.writeString(mDentryId);
        dest.writeString(mId);
    }

    public UserInfo() {
    }

    /**
     * Mirrors writeToParcel step by step, so a new field must be added at the same position in
     * both places.
     */
    protected UserInfo(Parcel in) {
        this.mUid = in.readLong();
        this.mOrgId = in.readLong();
        this.mJoinDate = in.readString();
        this.mGender = in.readInt();
        this.mDentryId = in.readString();
        this.mId = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
