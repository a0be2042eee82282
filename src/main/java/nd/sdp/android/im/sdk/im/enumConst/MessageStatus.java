package nd.sdp.android.im.sdk.im.enumConst;

/**
 * The send or receive state of a message, as stored in the column status.
 */
public enum MessageStatus {
    SEND_SENDING(0), SEND_SUCCESS(1), SEND_FAIL(2), RECEIVED(3), SEND_FORBIDDEN(4);

    private final int mValue;

    MessageStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The status of a stored value; an unknown value reads as SEND_SENDING, the state of a new message. */
    public static MessageStatus getType(int value) {
        for (MessageStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return SEND_SENDING;
    }
}
