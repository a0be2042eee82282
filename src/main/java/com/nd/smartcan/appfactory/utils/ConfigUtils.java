package com.nd.smartcan.appfactory.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.businessInterface.IGetAsertsStrategy;

import org.json.JSONObject;

import java.util.Locale;

/**
 * App language helpers. A language type is what is saved ("default", "zh-CN", "en", ...); its env
 * is the language actually used, "default" standing for the system language.
 */
public final class ConfigUtils {

	/**
	 * toString gives the saved form of each type.
	 */
	public enum LANGUAGE_TYPE {
		DEFAULT("default"), zh_CN("zh-CN"), en("en"), th("th"), id("id");

		private final String mValue;

		LANGUAGE_TYPE(String value) {
			mValue = value;
		}

		@Override
		public String toString() {
			return mValue;
		}
	}

	private ConfigUtils() {
	}

	/**
	 * @return true when the new strategy should replace the old one: it exists and names another
	 *         language
	 */
	public static boolean checkIGetAsertsStrategy(IGetAsertsStrategy oldStrategy, IGetAsertsStrategy newStrategy) {
		return newStrategy != null
				&& (oldStrategy == null || !TextUtils.equals(oldStrategy.getLocalConfig(), newStrategy.getLocalConfig()));
	}

	/**
	 * @return the language env of a type: the type itself, or for "default" (or empty) the system
	 *         language, "zh-CN" for Chinese
	 */
	public static String getLanguageEnv(String languageType) {
		if (TextUtils.isEmpty(languageType) || LANGUAGE_TYPE.DEFAULT.toString().equals(languageType)) {
			String language = Locale.getDefault().getLanguage();
			return "zh".equals(language) ? LANGUAGE_TYPE.zh_CN.toString() : language;
		}
		return languageType;
	}

	/**
	 * @return true when the i18n object of config.json has the env as a key
	 */
	public static boolean isLanguageSupported(String env) {
		JSONObject languages = AppFactory.instance().getAppSupportedLanguages();
		return languages != null && !TextUtils.isEmpty(env) && languages.has(env);
	}

	/**
	 * Points the application resources at the language of env ("zh-CN" gives zh_CN).
	 */
	public static void updateResConfig(Context context, String env) {
		Resources resources = context.getApplicationContext().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(Locale.forLanguageTag(env));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
