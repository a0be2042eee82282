/*
 * Session data for the current user, bound from JSON (session, service_id, path, uid, expire_at)
 * and passed between Android components as a Parcel. writeToParcel and the Parcel constructor
 * handle the five fields in the same order, strings first and then the two longs, and CREATOR
 * links the two.
 */
package com.nd.photomeet.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * sessionInfo ++ 数据实体
 */
public class Session implements Parcelable {

    @JsonProperty("session")
    private String mSession;
    @JsonProperty("service_id")
    private String mServiceId;
    @JsonProperty("path")
    private String mPath;
    @JsonProperty("uid")
    private long mUid;
    /**
     * Copied from expire_at as a raw long; no unit conversion is done here.
     */
    @JsonProperty("expire_at")
    private long mExpireTime;

    public String getSession() {
        return mSession;
    }

    public void setSession(String pSession) {
        mSession = pSession;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String pServiceId) {
        mServiceId = pServiceId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String pPath) {
        mPath = pPath;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long pUid) {
        mUid = pUid;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(long pExpireTime) {
        mExpireTime = pExpireTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSession);
        dest.writeString(mServiceId);
        dest.writeString(mPath);
        dest.writeLong(mUid);
        dest.writeLong(mExpireTime);
    }

    public Session() {
    }

    /**
     * Must read in the order writeToParcel writes; reading a long where a string was written would
     * corrupt every later field.
     */
    protected Session(Parcel in) {
        this.mSession = in.readString();
        this.mServiceId = in.readString();
        this.mPath = in.readString();
        this.mUid = in.readLong();
        this.mExpireTime = in.readLong();
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
