/*
 * Shows user avatars in round or plain form through the shared Universal Image Loader instance,
 * and reads or clears their cached copies. Each display, cache lookup and removal passes the
 * avatar uri through getDisplayUri, which this class calls but does not define; an optional CS
 * size goes along with it. The two option sets are built only in init, so getOption returns null
 * until init has run. Both option sets show defaultAvatarRes while loading, for an empty uri and
 * when loading fails.
 */
package com.nd.module_im.viewInterface.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nd.module_im.im.widget.CircleProcessor;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class AbstractAvatarManager implements IAvatarManager {

    protected DisplayImageOptions mCircleDisplayOptions;
    protected DisplayImageOptions mNormalDisplayOptions;
    protected int defaultAvatarRes;
    /**
     * This is read only inside init, so a subclass has to change it before calling init for the
     * disk setting to take effect.
     */
    protected boolean cacheOnDisk = true;

    /**
     * The constructor only stores the fallback resource and leaves both option fields null.
     */
    public AbstractAvatarManager(int pDefaultAvatarRes) {
        defaultAvatarRes = pDefaultAvatarRes;
    }

    /**
     * The circle set differs from the plain one by running CircleProcessor as a pre-processor.
     * Only the plain set explicitly asks that the view not be reset before loading.
     */
    protected void init(int pDefaultAvatarRes) {
        mCircleDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(pDefaultAvatarRes)
                .showImageForEmptyUri(pDefaultAvatarRes).showImageOnFail(pDefaultAvatarRes)
                .cacheInMemory(true).cacheOnDisk(cacheOnDisk)
                .preProcessor(new CircleProcessor()).setNeedCheckExpired(true).build();

        mNormalDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(pDefaultAvatarRes)
                .showImageForEmptyUri(pDefaultAvatarRes).showImageOnFail(pDefaultAvatarRes)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(cacheOnDisk).setNeedCheckExpired(true).build();
    }

    @Override
    public void displayAvatar(String uri, ImageView view, boolean isCircle) {
        // Passing null options lets the full method choose the circle or plain set from isCircle.
        displayAvatar(uri, view, isCircle, (DisplayImageOptions)null);
    }

    @Override
    public void displayAvatar(String uri, ImageView view, boolean isCircle, DisplayImageOptions pOptions) {
        // A null size makes the full method use the one-argument getDisplayUri.
        displayAvatar(uri, view, isCircle, null, pOptions);
    }

    @Override
    public void displayAvatar(String uri, ImageView view, boolean isCircle, CsManager.CS_FILE_SIZE size, DisplayImageOptions pOptions) {
        // Any exception thrown while building the uri or starting the load is logged and
        // swallowed.
        try {

            final DisplayImageOptions options;
            // When the caller supplies options, they are used exactly as given and isCircle is
            // ignored.
            if (pOptions == null) {
                options = getOption(isCircle);
            } else {
                options = pOptions;
            }

            String tempUri;
            if (size != null) {
                tempUri = getDisplayUri(uri, size);
            } else {
                tempUri = getDisplayUri(uri);
            }
            // This final copy lets the listener compare the uri that failed against the uri this
            // call requested.
            final String displayUri = tempUri;

            ImageLoader.getInstance().displayImage(displayUri, view, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The view is reset only when the failed uri is the one this call asked for,
                    // so a failure for another request does not overwrite it. This also applies
                    // the default when caller-supplied options have no fail image.
                    if (displayUri.equals(imageUri) && (view != null) && view instanceof ImageView) {
                        ((ImageView)view).setImageResource(defaultAvatarRes);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingProgress(long current, long total) {

                }
            });
        } catch (Exception e) {
            Logger.e("AbstractAvatarManager", "displayAvatar error : " + e.toString());
        }
    }

    @Override
    public void clickAvatar(Context context, String uri, Bundle pBundle) {

    }

    @Override
    public Bitmap getAvatarBitmap(Context context, String uri) {
        Bitmap bmp;
        // The disk cache is searched under the plain options first and then under the circle ones.
        // If neither yields a path, the default resource is decoded instead.
        String path = ImageLoader.getInstance().getDiscCacheFileAbsPath(getOption(false), getDisplayUri(uri));
        if (TextUtils.isEmpty(path)) {
            path = ImageLoader.getInstance().getDiscCacheFileAbsPath(getOption(true), getDisplayUri(uri));
        }
        if (TextUtils.isEmpty(path)) {
            bmp = BitmapFactory.decodeResource(context.getResources(), defaultAvatarRes);
        } else {
            // Decoding a large cached file can run out of memory; in that case the default
            // resource is decoded instead.
            try {
                bmp = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(context.getResources(), defaultAvatarRes);
            }
        }
        return bmp;
    }

    @Override
    public void removeCache(String uri) {
        // Only two uris are cleared: the default display uri and its SIZE_240 variant. Each is
        // dropped from the disk cache under both option sets and from the memory cache.
        String[] displayUris = new String[] {getDisplayUri(uri), getDisplayUri(uri, CsManager.CS_FILE_SIZE.SIZE_240)};
        for (String displayUri : displayUris) {
            ImageLoader.getInstance().removeFromDiscCache(getOption(true), displayUri);
            ImageLoader.getInstance().removeFromDiscCache(getOption(false), displayUri);
            ImageLoader.getInstance().removeFromMemCache(displayUri);
        }
    }

    /**
     * This returns null for either flag until init has run.
     */
    protected DisplayImageOptions getOption(boolean isCircle) {
        return isCircle ? mCircleDisplayOptions : mNormalDisplayOptions;
    }

    protected String getDefaultDisplayUri() {
        return "drawable://" + defaultAvatarRes;
    }
}
