package com.nd.module_im;

import android.content.Context;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * What the IM screens share in the process: the application context (set when the IM component
 * starts), the signed-in user's uri and the image options of the chat rows.
 */
public final class IMGlobalVariable {

    private static Context sContext;

    /** 聊天图片显示参数 */
    public static DisplayImageOptions chatDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.general_picture_normal)
            .showImageForEmptyUri(R.drawable.general_picture_error)
            .showImageOnFail(R.drawable.general_picture_error)
            .cacheInMemory(true).cacheOnDisk(true).build();

    private IMGlobalVariable() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /** The signed-in user's uid as text, or "" when nobody is signed in. */
    public static String getCurrentUri() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        return user == null ? "" : String.valueOf(user.getUser().getUid());
    }
}
