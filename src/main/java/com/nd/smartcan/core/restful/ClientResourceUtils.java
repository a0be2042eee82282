package com.nd.smartcan.core.restful;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language the REST client sends as its accept language.
 */
public final class ClientResourceUtils {
	private static volatile String sAppLanguage;

	private ClientResourceUtils() {
	}

	public static void setAppLanguage(String language) {
		sAppLanguage = language;
	}

	/**
	 * @return the app language set, else the system language tag (e.g. "zh-CN")
	 */
	public static String getMafAcceptLanguage() {
		String language = sAppLanguage;
		return !TextUtils.isEmpty(language) ? language : Locale.getDefault().toLanguageTag();
	}
}
