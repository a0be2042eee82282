/*
 * Typed read and write helpers for String, int, boolean and long values in one private
 * SharedPreferences file, "photo_meet_sp_file". Each call looks up the file through the
 * application context. Reads return the caller's default when the key is absent. Writes use
 * commit(), which writes synchronously to disk on the calling thread, and its success result is
 * ignored. SharedPreferences throws ClassCastException if a key is read with a different type than
 * it was written with.
 */
package com.nd.photomeet.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Suppresses the lint warning about edit() calls without commit or apply; every write here chains
 * commit() directly.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceUtil {
  public static String read(Context pContext, String pKey, String pDefaultValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    return preference.getString(pKey, pDefaultValue);
  }

  public static void write(Context pContext, String pKey, String pValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    preference.edit().putString(pKey, pValue).commit();
  }

  public static int read(Context pContext, String pKey, int pDefaultValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    return preference.getInt(pKey, pDefaultValue);
  }

  public static void write(Context pContext, String pKey, int pValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    preference.edit().putInt(pKey, pValue).commit();
  }

  public static boolean read(Context pContext, String pKey, boolean pDefaultValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    return preference.getBoolean(pKey, pDefaultValue);
  }

  public static void write(Context pContext, String pKey, boolean pValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    preference.edit().putBoolean(pKey, pValue).commit();
  }

  public static long read(Context pContext, String pKey, long pDefaultValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    return preference.getLong(pKey, pDefaultValue);
  }

  public static void write(Context pContext, String pKey, long pValue) {
    SharedPreferences preference = pContext.getApplicationContext().getSharedPreferences("photo_meet_sp_file", Context.MODE_PRIVATE);
    preference.edit().putLong(pKey, pValue).commit();
  }
}
