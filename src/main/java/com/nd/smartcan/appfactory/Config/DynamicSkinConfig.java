package com.nd.smartcan.appfactory.Config;

import android.content.Context;

/**
 * Skin settings handed to the skin engine.
 */
public class DynamicSkinConfig {

	public DynamicSkinConfig(Context context) {
	}

	/**
	 * No skin is downloaded in this app: null means the built-in skin.
	 */
	public String getCustomSkinPath(Context context) {
		return null;
	}
}
