/*
 * Carries the id of the user who sends a like, serialized as the JSON field from_uid in the
 * heartbeat request body.
 */
package com.nd.photomeet.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 描述：某人发起的心跳
 */
public class FromUserInfo {

    @JsonProperty("from_uid")
    private long mFromUid;

    public long getmFromUid() {
        return mFromUid;
    }

    public void setmFromUid(long mFromUid) {
        this.mFromUid = mFromUid;
    }
}
