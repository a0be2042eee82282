package com.nd.photomeet.ui.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;

import com.nd.photomeet.ui.supertoast.SuperToast;

public class ToastUtil {

  private Context mContext;
  private static ToastUtil instance;

  private ToastUtil(Context pContext) {
    mContext = pContext;
  }

  /**
   * The first context's application context is kept in a static field for the process lifetime.
   * Later contexts are ignored.
   */
  public static ToastUtil getInstance(Context pContext) {
    if (instance == null) {
      instance = new ToastUtil(pContext.getApplicationContext());
    }
    return instance;
  }

  public void toast(@StringRes int pStringResId) {
    toast(mContext.getString(pStringResId));
  }

  public void toast(String pMsg) {
    // Shown for 1500 ms, with text size 16, centred on screen.
    final SuperToast superToast = SuperToast.create(mContext, pMsg, 1500);
    superToast.setTextSize(16);
    superToast.setGravity(Gravity.CENTER, 0, 0);
    superToast.show();
  }
}
