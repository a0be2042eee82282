package com.nd.sdp.android.module.appfactorywebview.utils;

import android.content.Intent;

import com.nd.smartcan.appfactory.vm.PageUri;

import java.util.Map;

public class WebViewUtils {

	/** Extra holding the URL the web screen loads. */
	public static final String KEY_URL = "webview_url";

	/** Puts the page's params, then its URL (for a cmp page, its param {@link #KEY_URL}), as extras of the intent that opens the web screen. */
	public static void setStartIntentExtra(PageUri pageUri, Intent intent) {
		Map<String, String> params = pageUri.getParam();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				intent.putExtra(param.getKey(), param.getValue());
			}
		}
		if (!"cmp".equals(pageUri.getProtocol())) {
			intent.putExtra(KEY_URL, pageUri.getPageUrl());
		}
	}
}
