package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Who a conversation is with: one user (P2P), a group, or a conference group (CNF).
 */
public enum EntityGroupType {
    P2P(0), GROUP(1), CNF(2);

    private final int mValue;

    EntityGroupType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The type of a stored value, or null for an unknown one. */
    public static EntityGroupType getType(int value) {
        for (EntityGroupType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
