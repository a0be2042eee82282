package nd.sdp.android.im.sdk.friend;

/**
 * A friend of the signed-in user, in one of the user's friend groups.
 */
public class Friend {

    private final long mFriendGroupId;

    public Friend(long friendGroupId) {
        mFriendGroupId = friendGroupId;
    }

    public long getFriendGroupId() {
        return mFriendGroupId;
    }
}
