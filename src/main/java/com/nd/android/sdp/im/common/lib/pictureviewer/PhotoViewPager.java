package com.nd.android.sdp.im.common.lib.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nd.android.sdp.im.common.lib.R;
import com.nd.qrcode.QRCodeManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages through pictures given by URL, one zoomable picture a page, with an optional delete button
 * that reports the shown picture's URL. Removing the last picture closes the screen. The shown
 * picture can be saved to the gallery; taps and long presses on a picture go to the listeners set.
 */
public class PhotoViewPager extends ViewPager {

    public interface OnDeleteListener {
        void onDelete(String url);
    }

    private final List<String> mUrls = new ArrayList<>();
    private boolean mDeleteVisible;
    private OnDeleteListener mOnDeleteListener;
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
    private OnLongClickListener mOnLongClickListener;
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
            PhotoView photo = (PhotoView) page.findViewById(R.id.im_pv_photo);
            ImageLoader.getInstance().displayImage(url, photo, mOptions);
            photo.setOnViewTapListener(mOnViewTapListener);
            photo.setOnLongClickListener(mOnLongClickListener);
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

    /** Taps on the pictures go to the listener. */
    public void setOnPhotoViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mOnViewTapListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((PhotoView) getChildAt(i).findViewById(R.id.im_pv_photo)).setOnViewTapListener(listener);
        }
    }

    /** Long presses on the pictures go to the listener. */
    public void setOnPhotoLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).findViewById(R.id.im_pv_photo).setOnLongClickListener(listener);
        }
    }

    /**
     * A long press that reads the QR code in the shown picture and opens the link it holds in the web
     * screen; a picture without a link is left as it is.
     */
    public static OnLongClickListener getJumpWebViewLongClickListener(final PhotoViewPager pager) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Drawable shown = ((PhotoView) v).getDrawable();
                String text = shown instanceof BitmapDrawable
                        ? QRCodeManager.getInstance().decodeBitmap(((BitmapDrawable) shown).getBitmap()) : null;
                if (text == null || !(text.startsWith("http://") || text.startsWith("https://"))) {
                    return false;
                }
                AppFactory.instance().goPage(pager.getContext(), text);
                return true;
            }
        };
    }

    /**
     * Copies the shown picture (the local file, or the download in the image cache) to the
     * gallery's pictures folder and tells the media scanner; a toast says where, or that it failed.
     */
    public void saveCurrentPhoto() {
        Context context = getContext();
        String url = mUrls.get(getCurrentItem());
        File source = url.startsWith("file://") ? new File(url.substring("file://".length()))
                : ImageLoader.getInstance().getDiskCache().get(url);
        try {
            if (source == null || !source.isFile()) {
                throw new IOException("no picture loaded for " + url);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), bounds);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String type = bounds.outMimeType == null ? "jpg" : bounds.outMimeType.replaceFirst(".*/", "");
            File target = new File(dir, "IMG_" + System.currentTimeMillis() + "." + type);
            dir.mkdirs();
            Files.copy(source.toPath(), target.toPath());
            MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
            Toast.makeText(context, context.getString(R.string.im_picture_saved, target.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.im_picture_save_failed, Toast.LENGTH_SHORT).show();
        }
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
