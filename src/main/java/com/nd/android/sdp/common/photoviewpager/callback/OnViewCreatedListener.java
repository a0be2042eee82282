package com.nd.android.sdp.common.photoviewpager.callback;

import android.view.View;

/** The pager's view (a RelativeLayout) was made: the opener may add its own views to it. */
public interface OnViewCreatedListener {
    void onViewCreated(View view);
}
