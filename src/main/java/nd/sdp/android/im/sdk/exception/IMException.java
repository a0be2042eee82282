package nd.sdp.android.im.sdk.exception;

/**
 * An error of the IM SDK, with its code.
 */
public class IMException extends Exception {

    public IMException(int code, String message) {
        super(code + ": " + message);
    }
}
