package com.nd.module_im.common.utils;

import android.text.TextUtils;

import com.nd.smartcan.content.CsManager;

public final class IMStringUtils {
    private IMStringUtils() {
    }

    /**
     * The download URL of a picture kept by the content service under the dentry id: of the
     * given size, or the original with size 0. A URL (with a scheme) is returned as it is.
     */
    public static String getFullImageUrl(String dentryId, int size) {
        if (TextUtils.isEmpty(dentryId) || dentryId.contains("://")) {
            return dentryId;
        }
        String url = CsManager.getDownCsUrlByRangeDen(dentryId);
        return size > 0 ? url + "&size=" + size : url;
    }
}
