package nd.sdp.android.im.core.crossprocess.enumConst;

/**
 * The class of a message handed to the transport, so that it can be rebuilt on the other side.
 */
public enum ConcreteMessageType {
    SDPMessageImpl(1);

    private final int mValue;

    ConcreteMessageType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
