package nd.sdp.android.im.sdk.im.enumConst;

/**
 * How a received message came: pushed while online, or fetched to complete the history (no notification).
 */
public enum MessageOrigin {
    ONLINE, COMPLETE
}
