package com.nd.module_im;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import nd.sdp.android.im.core.IMSDKGlobalVariable;

/**
 * What the IM screens share in the process: the program's context and the signed-in user's uri,
 * as the IM SDK knows them, and the image options of the chat rows.
 */
public final class IMGlobalVariable {

    /** How the chat rows show pictures. */
    public static DisplayImageOptions chatDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.general_picture_normal)
            .showImageForEmptyUri(R.drawable.general_picture_error)
            .showImageOnFail(R.drawable.general_picture_error)
            .cacheInMemory(true).cacheOnDisk(true).build();

    private IMGlobalVariable() {
    }

    public static Context getContext() {
        return IMSDKGlobalVariable.getContext();
    }

    public static String getCurrentUri() {
        return IMSDKGlobalVariable.getCurrentUri();
    }
}
