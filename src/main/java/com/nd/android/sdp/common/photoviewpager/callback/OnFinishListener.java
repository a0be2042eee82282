package com.nd.android.sdp.common.photoviewpager.callback;

/** The pager was closed. */
public interface OnFinishListener {
    void onFinish();
}
