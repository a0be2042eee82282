/*
 * Runs each JS bridge call on the UI thread while the calling thread waits: invoke wraps dispatch
 * in a FutureTask, posts it with runOnUiThread and blocks on get. dispatch looks up the module's
 * object in WebViewJsManager and picks its public @JsBridge method of the given name by
 * reflection. It then calls that method with a NativeContext and the parsed parameters.
 */
package com.nd.sdp.android.module.appfactorywebview.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nd.sdp.android.module.appfactorywebview.component.WebViewJsManager;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.webview.NativeContext;
import com.nd.smartcan.webview.annotation.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The one object a web screen exposes to its page's JS: invoke(module, method, jsonParams) calls the
 * module's @JsBridge method on the UI thread and returns its result as text (null if none).
 */
public class WebJsDispatcher {

	private static final String TAG = "WebJsDispatcher";

	private final Activity mActivity;
	private final WebView mWebView;

	public WebJsDispatcher(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	@JavascriptInterface
	public String invoke(final String module, final String method, final String params) {
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return dispatch(module, method, params);
			}
		});
		// runOnUiThread runs the task at once when already on the UI thread and queues it
		// otherwise; get then waits for it to finish.
		mActivity.runOnUiThread(task);
		try {
			Object result = task.get();
			return result == null ? null : result.toString();
		} catch (InterruptedException | ExecutionException e) {
			Logger.w(TAG, module + "." + method + " failed: " + e.getCause());
			return null;
		}
	}

	private Object dispatch(String module, String method, String params)
			throws JSONException, IllegalAccessException, InvocationTargetException {
		Object jsObject = WebViewJsManager.getInstance().getJsObject(module);
		Method target = null;
		if (jsObject != null) {
			// getMethods covers public methods, inherited ones included; with several matches, the
			// last one found is used.
			for (Method m : jsObject.getClass().getMethods()) {
				if (m.getName().equals(method) && m.isAnnotationPresent(JsBridge.class)) {
					target = m;
				}
			}
		}
		if (target == null) {
			Logger.w(TAG, "no js bridge method " + module + "." + method);
			return null;
		}
		// Empty or null params become an empty object, e.g. "" gives {}; malformed JSON throws
		// JSONException.
		JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
		// The context is named "module.method", e.g. "share.open"; the bridge method must accept a
		// NativeContext and a JSONObject.
		return target.invoke(jsObject, new NativeContext(mActivity, mWebView, module + "." + method), json);
	}
}
