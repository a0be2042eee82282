package nd.sdp.android.im.sdk.friend;

/**
 * A friend of the signed-in user: the friend's uri (the uid) and the friend group it is in.
 */
public class Friend {

    private final String mUri;
    private final long mFriendGroupId;

    public Friend(String uri, long friendGroupId) {
        mUri = uri;
        mFriendGroupId = friendGroupId;
    }

    public String getUri() {
        return mUri;
    }

    public long getFriendGroupId() {
        return mFriendGroupId;
    }
}
