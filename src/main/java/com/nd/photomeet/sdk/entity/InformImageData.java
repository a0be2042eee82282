/*
 * Body of an image report: the reporting user's id, the image's dentry id and the anonymous
 * owner's id. Each is mapped to its own JSON field name by a Jackson annotation, so the getter and
 * setter names do not affect the JSON.
 */
package com.nd.photomeet.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 描述：实体类：禁图
 */
public class InformImageData {

    @JsonProperty("from_uid")
    private long mFromUid;

    @JsonProperty("dentry_id")
    private String mDentryId;

    @JsonProperty("anonym_id")
    private String mAnonymUid;


    public String getmAnonymUid() {
        return mAnonymUid;
    }

    public void setmAnonymUid(String mAnonymUid) {
        this.mAnonymUid = mAnonymUid;
    }

    public String getmDentryId() {
        return mDentryId;
    }

    public void setmDentryId(String mDentryId) {
        this.mDentryId = mDentryId;
    }

    public long getmFromUid() {
        return mFromUid;
    }

    public void setmFromUid(long mFromUid) {
        this.mFromUid = mFromUid;
    }
}
