package com.nd.android.flower.common;

import android.content.Context;

import com.nd.android.flower.R;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * The text shown for a failed flower call.
 */
public class ErrMsgHelper {

    /** The service's own message; with no answer at all, the network error text. */
    public static String getDaoExceptionErrMsg(Context context, DaoException e) {
        if (e == null) {
            return context.getString(R.string.flower_send_dialog_send_err);
        }
        return e.getStatus() == 0 ? context.getString(R.string.flower_network_error) : e.getMessage();
    }
}
