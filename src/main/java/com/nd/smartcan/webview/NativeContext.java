package com.nd.smartcan.webview;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * What a {@link com.nd.smartcan.webview.annotation.JsBridge} method gets from the web screen whose page
 * called it: the screen, and the way back to that page's JS.
 */
public class NativeContext {

	/** The page's JS function that receives results: onNativeResult("module.method", result). */
	public static final String JS_RESULT_FUNCTION = "onNativeResult";

	private final Activity mActivity;
	private final WebView mWebView;
	private final String mEntry;

	public NativeContext(Activity activity, WebView webView, String entry) {
		mActivity = activity;
		mWebView = webView;
		mEntry = entry;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** Hands a result of the call to the page's JS, if the page defines the result function. */
	public void sendResult(JSONObject result) {
		final String js = "window." + JS_RESULT_FUNCTION + " && window." + JS_RESULT_FUNCTION
				+ "(" + JSONObject.quote(mEntry) + "," + result + ")";
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript(js, null);
			}
		});
	}
}
