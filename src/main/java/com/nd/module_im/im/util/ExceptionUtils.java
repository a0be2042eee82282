package com.nd.module_im.im.util;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * The text to show for a failed call: the service's message, or the network text when no answer
 * came; null when the error has no message of its own (the caller shows its generic text).
 */
public class ExceptionUtils {

    public static String getDisplayMessage(Context context, Throwable e) {
        if (e instanceof DaoException && ((DaoException) e).getStatus() == 0) {
            return context.getString(R.string.im_chat_network_unavailable);
        }
        return e == null ? null : e.getMessage();
    }
}
