/*
 * Response of a like action, bound from the JSON fields status and to_user_id; it is plain data
 * with no logic of its own.
 */
package com.nd.photomeet.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 描述：心跳后返回的相关信息：是否成功，本人id
 */
public class LikeActionResult {
    @JsonProperty("status")
    private int mStatus ;

    @JsonProperty("to_user_id")
    private long mToUserId ;


    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public long getmToUserId() {
        return mToUserId;
    }

    public void setmToUserId(long mToUserId) {
        this.mToUserId = mToUserId;
    }

}
