// Stand-in for the skin engine's resource lookup (com.nd.sdp.android.common.res): the one built-in
// skin overrides nothing, so every lookup answers "no skin value" (0 or null) and callers use their
// own resources.
package com.nd.sdp.android.common.res.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class CommonSkinUtils {

	private CommonSkinUtils() {
	}

	public static int getColor(int resId) {
		return 0;
	}

	public static int getColor(Context context, int resId) {
		return 0;
	}

	public static Drawable getDrawable(int resId) {
		return null;
	}
}
