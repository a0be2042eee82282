package com.nd.android.sdp.im.common.lib.exception;

/**
 * A picture could not be read or written while scaling it.
 */
public class ScaleException extends Exception {

    public ScaleException(String message) {
        super(message);
    }
}
