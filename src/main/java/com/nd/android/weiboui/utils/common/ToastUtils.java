/*
 * Shows a short toast of the string resource in the given context.
 */
package com.nd.android.weiboui.utils.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void display(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
