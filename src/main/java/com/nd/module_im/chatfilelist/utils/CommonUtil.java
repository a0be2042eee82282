package com.nd.module_im.chatfilelist.utils;

import com.nd.module_im.common.utils.IMStringUtils;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** The download URL of a file the content service keeps under the dentry id (or a URL as is). */
    public static String makeDownloadModuleIdFromUrl(String dentryId) {
        return IMStringUtils.getFullImageUrl(dentryId, 0);
    }
}
