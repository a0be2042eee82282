package com.nd.android.weiboui.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the weibo screens' background tasks: keeps the context they report to, and runs them on
 * the shared pool rather than one after another.
 */
public abstract class WbAsyncTask extends AsyncTask<Object, Object, Object> {

    protected Context mContext;

    public WbAsyncTask(Context context) {
        mContext = context;
    }

    public static void executeOnExecutor(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
