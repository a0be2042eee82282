/*
 * Holds one anonymous user's image entry as bound from JSON (anonym_id and dentry_id), plus a
 * local like flag, and carries all three across an Android Parcel.
 */
package com.nd.photomeet.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 美图鉴赏：实体：Model
 */
public class AnonymUser implements Parcelable {

    @JsonProperty("anonym_id")
    private String mid;
    @JsonProperty("dentry_id")
    private String  mDentryId;
    /**
     * Ignored by JSON binding, so every parsed entry starts unliked and only setLike changes it.
     */
    @JsonIgnore
    private int like = 0;//0代表未点赞 1表示已点赞


    public AnonymUser() {

    }


    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other swaps values.
     */
    protected AnonymUser(Parcel in) {
        mid = in.readString();
        mDentryId = in.readString();
        like = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(mDentryId);
        dest.writeInt(like);
    }

    public String getmDentryId() {
        return mDentryId;
    }

    public void setmDentryId(String mDentryId) {
        this.mDentryId = mDentryId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public static final Creator<AnonymUser> CREATOR = new Creator<AnonymUser>() {
        @Override
        public AnonymUser createFromParcel(Parcel in) {
            return new AnonymUser(in);
        }

        @Override
        public AnonymUser[] newArray(int size) {
            return new AnonymUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
