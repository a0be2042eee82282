package com.nd.android.weiboui.utils.weibo;

import com.nd.android.weiboui.bean.MicroblogInfoExt;

/**
 * Checks on microblogs that decide what the weibo screens show.
 */
public class UiBusinessHelper {

    /** Whether the blog carries at least one picture. */
    public static boolean checkHasMicroblogImage(MicroblogInfoExt info) {
        return info != null && info.getMicroblogImages() != null && !info.getMicroblogImages().isEmpty();
    }
}
