package com.nd.smartcan.content.model;

/**
 * Extra settings of an upload: the days after which the service may drop the file (0 = never).
 */
public class ExtendUploadData {

    private int mExpireDays;

    public void setExpireDays(int expireDays) {
        mExpireDays = expireDays;
    }

    public int getExpireDays() {
        return mExpireDays;
    }
}
