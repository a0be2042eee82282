package com.nd.android.module.album.util;

import android.content.Context;

import com.nd.android.module.album.R;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * Turns a failed album call into a message for the user.
 */
public class ServerMsgParser {

    /** The service's own message; with no answer at all, the network error text. */
    public static String parse(Context context, DaoException e) {
        ExtraErrorInfo info = e.getExtraErrorInfo();
        if (info != null && info.getMessage() != null) {
            return info.getMessage();
        }
        return e.getStatus() == 0 ? context.getString(R.string.ab_network_error) : e.getMessage();
    }
}
