package com.nd.android.sdp.common.photoviewpager.callback;

import android.view.View;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

/** A picture of the pager was long pressed. */
public interface OnPictureLongClickListenerV2 {
    boolean onLongClick(View view, PicInfo picture);
}
