package nd.sdp.android.im.sdk.im.enumConst;

/**
 * The recall flag of a message: a normal one, the recall operation itself, or a message that was recalled.
 */
public enum RecallFlag {
    RECALL_NORMAL(0), RECALL_OPERATION(1), RECALL_RECEIVED(2);

    private final int mValue;

    RecallFlag(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
