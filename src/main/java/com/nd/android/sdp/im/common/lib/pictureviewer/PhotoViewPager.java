package com.nd.android.sdp.im.common.lib.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.sdp.im.common.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through pictures given by URL, one zoomable picture a page, with an optional delete button
 * that reports the shown picture's URL. Removing the last picture closes the screen.
 */
public class PhotoViewPager extends ViewPager {

    public interface OnDeleteListener {
        void onDelete(String url);
    }

    private final List<String> mUrls = new ArrayList<>();
    private boolean mDeleteVisible;
    private OnDeleteListener mOnDeleteListener;
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = mUrls.get(position);
            View page = LayoutInflater.from(getContext()).inflate(R.layout.im_item_photo_viewer, container, false);
            page.setTag(url);
            ImageLoader.getInstance().displayImage(url, (PhotoView) page.findViewById(R.id.im_pv_photo), mOptions);
            View delete = page.findViewById(R.id.im_btn_delete);
            delete.setVisibility(mDeleteVisible ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onDelete(url);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            int index = mUrls.indexOf(((View) object).getTag());
            return index < 0 ? POSITION_NONE : index;
        }
    };

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the pictures, starting at position. */
    public void init(ArrayList<String> urls, int position) {
        mUrls.clear();
        mUrls.addAll(urls);
        setAdapter(mAdapter);
        setCurrentItem(position);
    }

    public void setBtnDeleteVisibility(boolean visible) {
        mDeleteVisible = visible;
    }

    public void setOnDeleteClickListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    /** Drops the picture from the pages. */
    public void removePictureFromView(String url) {
        if (mUrls.remove(url)) {
            mAdapter.notifyDataSetChanged();
            if (mUrls.isEmpty() && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
