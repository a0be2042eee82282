/*
 * JavaScript-bridge entry that opens the photo picker activity. select stores the calling
 * NativeContext in the singleton so later code can reach it through getContext. It converts the
 * optional zoom objects to x/y maps and passes them, with the selection count, as intent extras.
 */
package com.nd.android.sdp.common.photopicker.js;

import android.content.Intent;

import com.nd.smartcan.webview.NativeContext;
import com.nd.smartcan.webview.annotation.JsBridge;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelector {
	/**
	 * Volatile so the double-checked lock below never hands out a partly built instance.
	 */
	private static volatile PhotoSelector sInstance;
	private NativeContext mContext;

	public static PhotoSelector getInstance() {
		if (sInstance == null) {
			synchronized (PhotoSelector.class) {
				if (sInstance == null) {
					sInstance = new PhotoSelector();
				}
			}
		}

		return sInstance;
	}

	public NativeContext getContext() {
		return mContext;
	}

	@JsBridge
	public void select(final NativeContext context, final JSONObject param) {
		mContext = context;
		JSONObject previewZoom = param.optJSONObject("previewZoom");
		JSONObject zoom = param.optJSONObject("zoom");
		// Falls back to 1 when "multi" is missing or not numeric.
		int multi = param.optInt("multi", 1);

		Intent intent = new Intent();
		intent.setClass(context.getActivity(), PhotoHandlerActivity.class);
		intent.putExtra("previewZoom", this.jsonToMap(previewZoom));
		intent.putExtra("zoom", this.jsonToMap(zoom));
		intent.putExtra("multi", multi);
		context.getActivity().startActivity(intent);
	}

	/**
	 * For example, {"x":3,"y":4} gives {x=3, y=4}. The result is null when the object is absent or
	 * either key is missing or not an int.
	 */
	private HashMap<String, Integer> jsonToMap(final JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("x", jsonObject.getInt("x"));
				map.put("y", jsonObject.getInt("y"));
				return map;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
