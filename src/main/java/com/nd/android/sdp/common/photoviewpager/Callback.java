package com.nd.android.sdp.common.photoviewpager;

import android.widget.ImageView;

/**
 * The screen that opened the pager: the view that shows a picture's preview there, if any.
 */
public interface Callback {
    ImageView getPreviewView(String url);
}
