package com.nd.android.sdp.module_file_explorer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nd.android.sdp.module_file_explorer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

/**
 * The icon of a file in a list: a picture shows itself (the local file, or the remote picture's
 * thumbnail URL); any other file the file icon.
 */
public enum FileIconManager {
    INSTANCE;

    private static final String[] PICTURES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * @param isLocal   whether pathOrUrl is a local path (else a download URL)
     * @param name      the file's name (for a URL, which has none); null: the path's
     * @param options   image options; null: the defaults
     * @param listener  told when a picture has loaded; may be null
     */
    public void setFileIcon(Context context, boolean isLocal, String pathOrUrl, String name, ImageView view,
                            DisplayImageOptions options, ImageLoadingListener listener) {
        String fileName = (name != null ? name : String.valueOf(pathOrUrl)).toLowerCase(Locale.ROOT);
        for (String extension : PICTURES) {
            if (fileName.endsWith(extension)) {
                ImageLoader.getInstance().displayImage(isLocal ? "file://" + pathOrUrl : pathOrUrl, view,
                        options != null ? options : new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.im_chat_file_icon).showImageOnFail(R.drawable.im_chat_file_icon)
                                .cacheInMemory(true).cacheOnDisk(true).build(), listener);
                return;
            }
        }
        view.setImageResource(R.drawable.im_chat_file_icon);
    }
}
