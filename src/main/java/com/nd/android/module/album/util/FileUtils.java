package com.nd.android.module.album.util;

import android.content.Context;

import java.io.File;

/**
 * Files of the album module.
 */
public class FileUtils {

    /**
     * The folder for scaled copies and camera pictures before upload (external cache if there is
     * one, else the internal cache), made if missing; null if it cannot be made.
     */
    public static String getUploadTempDirPath(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "album_upload");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
