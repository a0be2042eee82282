package com.nd.sdp.android.module.appfactorywebview.component;

import com.nd.sdp.android.module.appfactorywebview.activity.WebViewActivity;

/** Names the web screen class that the next web page opens in. */
public class AppFactoryWebActivityManager {

	private static AppFactoryWebActivityManager sInstance;

	public static synchronized AppFactoryWebActivityManager instance() {
		if (sInstance == null) {
			sInstance = new AppFactoryWebActivityManager();
		}
		return sInstance;
	}

	/** Never null: every page opens in {@link WebViewActivity}. */
	public String getNextNormalWebClassName() {
		return WebViewActivity.class.getName();
	}

	public void onDestroy() {
		synchronized (AppFactoryWebActivityManager.class) {
			sInstance = null;
		}
	}
}
