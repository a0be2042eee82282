package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the framework, kept in the shared preferences file "smartcan_config".
 */
public class SharedPreferencesUtil {
	private final SharedPreferences mPreferences;

	public SharedPreferencesUtil(Context context) {
		mPreferences = context.getSharedPreferences("smartcan_config", Context.MODE_PRIVATE);
	}

	/**
	 * @return the saved value, "" when none
	 */
	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}
}
