package com.nd.android.sdp.im.common.lib.imagechooser;

/**
 * How the picture chooser is opened: the request code its result comes back with, and how many
 * pictures may be picked.
 */
public class ActivityConfig {

    private final int mRequestCode;
    private final int mLimitCount;

    private ActivityConfig(int requestCode, int limitCount) {
        mRequestCode = requestCode;
        mLimitCount = limitCount;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getLimitCount() {
        return mLimitCount;
    }

    public static class ActivityConfigBuilder {
        private int mRequestCode;
        private int mLimitCount = 1;

        public ActivityConfigBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public ActivityConfigBuilder setLimitCount(int limitCount) {
            mLimitCount = limitCount;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(mRequestCode, mLimitCount);
        }
    }
}
