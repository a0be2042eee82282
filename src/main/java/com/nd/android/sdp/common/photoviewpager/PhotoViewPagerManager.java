package com.nd.android.sdp.common.photoviewpager;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

import java.util.ArrayList;

/**
 * Opens the picture pager over the activity's content.
 */
public final class PhotoViewPagerManager {
    private PhotoViewPagerManager() {
    }

    /**
     * @param previewView the view the first picture was tapped in, and callback the opener's view
     *                    of each picture (both may be null): the pager opens over them without
     *                    growing out of them
     * @param position    the picture shown first
     */
    public static PhotoViewPagerFragment start(FragmentActivity activity, ImageView previewView,
                                               ArrayList<PicInfo> pictures, int position, Callback callback) {
        PhotoViewPagerFragment fragment = PhotoViewPagerFragment.newInstance(pictures, position);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, PhotoViewPagerFragment.class.getName())
                .commitNowAllowingStateLoss();
        return fragment;
    }
}
