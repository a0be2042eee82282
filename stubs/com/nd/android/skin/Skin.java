// Stand-in for the skin engine (com.nd.android.skin): this app has one built-in skin, so loading
// or changing a skin does nothing and reports success at once.
package com.nd.android.skin;

import android.content.Context;

import com.nd.android.skin.listener.ILoaderListener;

public final class Skin {

	private Skin() {
	}

	public static void init(Context context, Object skinConfig, ILoaderListener listener) {
		report(listener);
	}

	public static void changeSkin(Context context, String skinPath, ILoaderListener listener) {
		report(listener);
	}

	private static void report(ILoaderListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onSuccess();
		}
	}
}
