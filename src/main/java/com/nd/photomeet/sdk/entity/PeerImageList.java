/*
 * One page of paired images. The items field binds into a list of AnonymUser entries, and
 * data_status binds into an int kept alongside it. The list stays null when the JSON has no items
 * field.
 */
package com.nd.photomeet.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 描述：作对的图片列表
 */
public class PeerImageList {

    @JsonProperty("items")
    private List<AnonymUser> mUsers;

    @JsonProperty("data_status")
    private int mDataStatus;

    public List<AnonymUser> getmUsers() {
        return mUsers;
    }

    public void setmUsers(List<AnonymUser> mUsers) {
        this.mUsers = mUsers;
    }

    public int getmDataStatus() {
        return mDataStatus;
    }

    public void setmDataStatus(int mDataStatus) {
        this.mDataStatus = mDataStatus;
    }
}
