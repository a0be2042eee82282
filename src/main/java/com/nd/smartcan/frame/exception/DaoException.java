package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.ExtraErrorInfo;

/**
 * A failed data-layer call: the HTTP status (0 when no answer came) and, when the service sent
 * one, its error body.
 */
public class DaoException extends Exception {

    private final int mStatus;
    private final ExtraErrorInfo mExtraErrorInfo;

    public DaoException(int status, String message) {
        this(status, message, null);
    }

    public DaoException(int status, String message, ExtraErrorInfo extraErrorInfo) {
        super(message);
        mStatus = status;
        mExtraErrorInfo = extraErrorInfo;
    }

    public int getStatus() {
        return mStatus;
    }

    /** The service's error body, or null when the call failed before an answer came. */
    public ExtraErrorInfo getExtraErrorInfo() {
        return mExtraErrorInfo;
    }
}
