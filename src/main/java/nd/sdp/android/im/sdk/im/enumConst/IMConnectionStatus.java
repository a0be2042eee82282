package nd.sdp.android.im.sdk.im.enumConst;

/**
 * The state of the connection to the IM server, as the transport reports it.
 */
public enum IMConnectionStatus {
    DISCONNECT(0), CONNECTING(1), CONNECT(2), RECEIVING(3);

    private final int mValue;

    IMConnectionStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The status of a value the transport sends, or null for an unknown one. */
    public static IMConnectionStatus getType(int value) {
        for (IMConnectionStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return null;
    }
}
