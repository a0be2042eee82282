/*
 * Holds the app's single PhotoMeetCmp behind an enum singleton, creating a default
 * DaggerPhotoMeetCmp on first request unless one was set beforehand.
 */
package com.nd.photomeet.injection;

import com.nd.photomeet.injection.component.DaggerPhotoMeetCmp;
import com.nd.photomeet.injection.component.PhotoMeetCmp;

/**
 * 作为Component的引用入口，所有Dagger相关的都经由此处获取其实例
 *
 */
public enum Dagger {

    instance;

    private PhotoMeetCmp mPhotoMeetCmp;

    public synchronized PhotoMeetCmp photoMeetCmp() {
        if (mPhotoMeetCmp == null) {
            mPhotoMeetCmp = DaggerPhotoMeetCmp.create();
        }
        return mPhotoMeetCmp;
    }

    /**
     * 设置组件依赖
     */
    public void setPhotoMeetCmp(PhotoMeetCmp pPhotoMeetCmp) {
        // Not synchronized with photoMeetCmp; setting null makes the next request build a fresh
        // default component.
        mPhotoMeetCmp = pPhotoMeetCmp;
    }
}
