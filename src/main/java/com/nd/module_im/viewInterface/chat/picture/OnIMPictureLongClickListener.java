/*
 * Saves a chat picture on a long press in the photo pager. The file is copied from the Universal
 * Image Loader disk cache, so only a picture that has already been downloaded can be saved. The
 * copy goes into the app's external pictures folder under a name taken from the URL's hash. Every
 * outcome is reported with a toast.
 */
package com.nd.module_im.viewInterface.chat.picture;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.nd.android.sdp.common.photoviewpager.callback.OnPictureLongClickListenerV2;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A long press on a chat picture in the pager saves the picture shown (from the image cache) to
 * the app's pictures folder.
 */
public class OnIMPictureLongClickListener implements OnPictureLongClickListenerV2 {

    @Override
    public boolean onLongClick(View view, PicInfo picture) {
        Context context = view.getContext();
        // Looks up the cached file for the picture's URL; null means it is not in the disk cache.
        File cached = DiskCacheUtils.findInCache(picture.url, ImageLoader.getInstance().getDiskCache());
        if (cached == null) {
            ToastUtils.display(context, R.string.im_chat_picture_save_failed);
            // Returns true even on failure, so the long press is consumed either way.
            return true;
        }
        File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "im_" + Integer.toHexString(picture.url.hashCode()) + ".jpg");
        // Creates the pictures folder if it does not exist yet.
        target.getParentFile().mkdirs();
        try {
            // REPLACE_EXISTING allows a repeat save to overwrite the earlier copy instead of
            // throwing.
            Files.copy(cached.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ToastUtils.display(context, context.getString(R.string.im_chat_picture_saved, target.getAbsolutePath()));
        } catch (IOException e) {
            ToastUtils.display(context, R.string.im_chat_picture_save_failed);
        }
        return true;
    }
}
