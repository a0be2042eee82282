package com.nd.module_collections.sdk.util;

import android.content.Context;

import com.nd.module_collections.sdk.bean.Favorite;

import java.io.File;
import java.io.IOException;

/**
 * Where the favourites' files are kept on the device.
 */
public class LocalFileUtil {

    private final Context mContext;

    public LocalFileUtil(Context context) {
        mContext = context;
    }

    /** The favourite's local file (it may not exist yet); IOException when its folder cannot be made. */
    public File getPath(Favorite favorite) throws IOException {
        File dir = new File(mContext.getFilesDir(), "collections");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, String.valueOf(favorite.fav_id));
    }
}
