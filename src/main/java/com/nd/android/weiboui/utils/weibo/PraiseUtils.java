package com.nd.android.weiboui.utils.weibo;

import android.content.Context;

import com.nd.android.weiboui.R;
import com.nd.android.weiboui.utils.common.ToastUtils;

/**
 * Praise feedback: a toast for a praise given (the count went up) or taken back (it went down).
 */
public class PraiseUtils {

    public static void showToastAfterPraise(Context context, int oldCount, int newCount) {
        if (newCount > oldCount) {
            ToastUtils.display(context, R.string.weibo_praise_success);
        } else if (newCount < oldCount) {
            ToastUtils.display(context, R.string.weibo_praise_cancel);
        }
    }
}
