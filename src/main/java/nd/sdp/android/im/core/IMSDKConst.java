package nd.sdp.android.im.core;

/**
 * Constants of the IM SDK.
 */
public final class IMSDKConst {
    public static final String LOG_TAG = "IMSDK";

    private IMSDKConst() {
    }
}
