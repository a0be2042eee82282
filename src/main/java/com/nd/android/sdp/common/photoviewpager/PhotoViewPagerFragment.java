/*
 * newInstance packs the PicInfo list and start position into the arguments. onCreateView builds a
 * black RelativeLayout holding a PhotoViewPager fed with each picture's url in list order. A tap
 * on a picture calls exit, which removes the fragment and notifies the finish listener. A long
 * press maps the current page back to its PicInfo through the same argument list. The view-created
 * listener is the only one replayed when set after the view exists; the others are plain fields
 * read at event time.
 */
package com.nd.android.sdp.common.photoviewpager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nd.android.sdp.common.photoviewpager.callback.OnFinishListener;
import com.nd.android.sdp.common.photoviewpager.callback.OnPictureLongClickListenerV2;
import com.nd.android.sdp.common.photoviewpager.callback.OnViewCreatedListener;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pictures one a page, zoomable, over the opener's screen; a tap closes it.
 */
public class PhotoViewPagerFragment extends Fragment {

    private static final String KEY_PICTURES = "pictures";
    private static final String KEY_POSITION = "position";

    private PhotoViewPager mPager;
    private OnViewCreatedListener mOnViewCreatedListener;
    private OnPictureLongClickListenerV2 mOnPictureLongClickListener;
    private OnFinishListener mOnFinishListener;

    /**
     * The pictures travel in the arguments rather than fields, so a fragment rebuilt by the
     * framework after recreation still has them.
     */
    static PhotoViewPagerFragment newInstance(ArrayList<PicInfo> pictures, int position) {
        PhotoViewPagerFragment fragment = new PhotoViewPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PICTURES, pictures);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PicInfo> pictures() {
        // Read from the arguments on every call. The pager's page index matches this list's index
        // because the urls were added in the same order.
        return (ArrayList<PicInfo>) getArguments().getSerializable(KEY_PICTURES);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        // Clickable so touches on the background stop here instead of reaching the opener's views
        // underneath, since the fragment sits over android.R.id.content.
        root.setClickable(true);
        mPager = new PhotoViewPager(getActivity(), null);
        // A ViewPager needs an id to save and restore its page state, and generateViewId gives one
        // unique in the hierarchy.
        mPager.setId(View.generateViewId());
        mPager.setOnPhotoViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                exit();
            }
        });
        mPager.setOnPhotoLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the press is left unhandled (false); otherwise the listener's
                // answer decides.
                return mOnPictureLongClickListener != null
                        && mOnPictureLongClickListener.onLongClick(v, pictures().get(mPager.getCurrentItem()));
            }
        });
        ArrayList<String> urls = new ArrayList<>();
        for (PicInfo picture : pictures()) {
            urls.add(picture.url);
        }
        mPager.init(urls, getArguments().getInt(KEY_POSITION));
        root.addView(mPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mOnViewCreatedListener != null) {
            mOnViewCreatedListener.onViewCreated(view);
        }
    }

    /** Called at once when the view already exists. */
    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        mOnViewCreatedListener = listener;
        // Replays the callback when the view already exists, because onViewCreated has already
        // passed and would not call it again.
        if (getView() != null) {
            listener.onViewCreated(getView());
        }
    }

    public void setOnPictureLongClickListenerV2(OnPictureLongClickListenerV2 listener) {
        mOnPictureLongClickListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    /**
     * Needs onCreateView to have run, since mPager is only made there.
     */
    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    /** Closes the pager. */
    public void exit() {
        // The isAdded check skips the removal when the fragment is already gone, such as on a
        // second tap. commitAllowingStateLoss lets the close go through after the activity has
        // saved its state. The finish listener is called either way.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish();
        }
    }
}
