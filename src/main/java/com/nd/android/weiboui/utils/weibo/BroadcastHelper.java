package com.nd.android.weiboui.utils.weibo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The broadcasts by which the weibo screens tell each other of a change to a microblog.
 */
public class BroadcastHelper {

    /** A microblog's praise changed: extras "id" (the blog) and "is_like" (praised by the user now). */
    public static final String ACTION_REFRESH_MICROBLOG_LIKE = "com.nd.android.weiboui.ACTION_REFRESH_MICROBLOG_LIKE";

    public static void sendRefreshMicroblogLikeBroadcast(Context context, String id, boolean isLike) {
        Intent intent = new Intent(ACTION_REFRESH_MICROBLOG_LIKE);
        intent.putExtra("id", id);
        intent.putExtra("is_like", isLike);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
