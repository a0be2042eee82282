/*
 * One system configuration entry whose value arrives as a JSON array. getValue() flattens that
 * array into a dash-joined string. The Parcel round trip stores the array as its JSON text and
 * parses it back.
 */
package com.nd.photomeet.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 系统配置数据
 */
public class SystemConfig implements Parcelable {

    @JsonProperty("id")
    private String mId;
    @JsonProperty("locale")
    private String mLocale;
    @JsonProperty("key")
    private String mKey;
    @JsonProperty("value")
    private JSONArray mValue;

    public String getId() {
        return mId;
    }

    public void setId(String pId) {
        mId = pId;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String pLocale) {
        mLocale = pLocale;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String pKey) {
        mKey = pKey;
    }

    /**
     * Joins the elements with "-" and adds none after the last: ["a","b","c"] gives "a-b-c", a
     * one-element array gives "a", and a null array gives an empty string.
     */
    public String getValue() {
        StringBuilder builder = new StringBuilder();
        if (mValue != null) {
            int size = mValue.size();
            for (int index = 0; index < mValue.size(); ++ index) {
                builder.append(mValue.get(index));
                if (index != size - 1) builder.append("-");
            }
        }

        return builder.toString();
    }

    public void setValue(JSONArray pValue) {
        mValue = pValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mLocale);
        dest.writeString(mKey);
        // The array is stored as JSON text because a Parcel has no slot for a JSONArray; the
        // Parcel constructor parses it back.
        dest.writeString(mValue == null ? null : mValue.toString());
    }

    public SystemConfig() {
    }

    /**
     * Reads the fields in writeToParcel's order, and fastjson turns the value string back into a
     * JSONArray.
     */
    protected SystemConfig(Parcel in) {
        this.mId = in.readString();
        this.mLocale = in.readString();
        this.mKey = in.readString();
        this.mValue = JSONArray.parseArray(in.readString());
    }

    public static final Parcelable.Creator<SystemConfig> CREATOR = new Parcelable.Creator<SystemConfig>() {
        @Override
        public SystemConfig createFromParcel(Parcel source) {
            return new SystemConfig(source);
        }

        @Override
        public SystemConfig[] newArray(int size) {
            return new SystemConfig[size];
        }
    };
}
