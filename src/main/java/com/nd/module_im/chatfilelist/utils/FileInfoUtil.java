/*
 * Builds download paths for chat files and videos under the app's private files directory, and
 * opens a local file in another app through a content URI. The path methods only compute names and
 * create no directories; openFile derives a MIME type from the extension, wraps the file with
 * FileProvider and starts a view intent, showing a toast when no app handles it.
 */
package com.nd.module_im.chatfilelist.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;

import java.io.File;

/**
 * Where chat files are downloaded to (in the app's files, "im/file" and "im/video"), and opening
 * one in the app that shows its kind.
 */
public final class FileInfoUtil {
    private FileInfoUtil() {
    }

    /**
     * Example: "a.pdf" gives <filesDir>/im/file/a.pdf; IMGlobalVariable's context must be set
     * before the first call.
     */
    public static String getPersonChatLocalPath(String fileName) {
        return new File(new File(IMGlobalVariable.getContext().getFilesDir(), "im/file"), fileName).getAbsolutePath();
    }

    public static String getVideoLocalPath(String fileName) {
        return new File(new File(IMGlobalVariable.getContext().getFilesDir(), "im/video"), fileName).getAbsolutePath();
    }

    /**
     * The file must lie under a path the app's FileProvider declares, or getUriForFile throws
     * IllegalArgumentException, which is not caught here.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // MIME lookups use lowercase extensions, so "Report.PDF" still maps to a type; a null
        // extension becomes "" and yields no type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        // The authority, package name plus ".fileprovider", must equal the provider authority
        // declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime != null ? mime : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.display(context, R.string.im_chat_file_no_app);
        }
    }
}
