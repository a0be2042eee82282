/*
 * Shows a long Android toast when the toast method exposed through the JsBridge annotation
 * receives a JSON object with a "message" string.
 */
package com.nd.smartcan.webview.innermodule;

import android.widget.Toast;

import com.nd.smartcan.webview.NativeContext;
import com.nd.smartcan.webview.annotation.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class SysModule {
	
	public static final String MODULE_NAME = "sys";

	/**
	 * js调用本地提示方法
	 * @param context 上下文
	 * @param params js方法传进来的参数,json 格式
	 */
	@JsBridge
	public void toast(NativeContext context, JSONObject params) {

		// Without a "message" key nothing happens, and a read error is printed and swallowed.
		if (params.has("message")) {
			try {
				String message = params.getString("message");
				Toast.makeText(context.getActivity(), message, Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
