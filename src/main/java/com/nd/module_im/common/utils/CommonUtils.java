/*
 * Text helpers for chat messages plus a Wi-Fi check. appendSpan turns web addresses in a Spannable
 * into coloured links whose taps go through handleUrlEventCMPAndHttp to AppFactory, then decodes
 * emoticons in place; isWiFiActive reads the active network from ConnectivityManager.
 */
package com.nd.module_im.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.smartcan.appfactory.AppFactory;

public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Makes the text's web addresses links in the given colour whose tap opens them through
     * handleUrlEventCMPAndHttp, and draws its emoticons at the given size.
     */
    public static void appendSpan(Context context, Spannable text, int size, int linkColor) {
        Linkify.addLinks(text, Linkify.WEB_URLS);
        // Each Linkify span is swapped for an anonymous URLSpan with the same URL and range, so a
        // tap goes to AppFactory instead of the stock view intent.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Removed first so only one clickable span covers the range.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    handleUrlEventCMPAndHttp(widget.getContext(), getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Runs after linking, so emoticon images are added to text whose links are already set.
        EmotionManager.getInstance().decode(text, size, size);
    }

    /** Opens a cmp:// page or an http(s):// address through AppFactory; other text is ignored. */
    public static void handleUrlEventCMPAndHttp(Context context, String url) {
        if (url != null && (url.startsWith("cmp://") || url.startsWith("http://") || url.startsWith("https://"))) {
            AppFactory.instance().goPage(context, url);
        }
    }

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Example: a connected mobile network returns false, and Wi-Fi that is still connecting
        // also returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
