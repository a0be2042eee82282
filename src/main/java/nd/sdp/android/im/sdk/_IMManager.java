package nd.sdp.android.im.sdk;

import nd.sdp.android.im.sdk.friend.MyFriends;

/**
 * The IM SDK's entry.
 */
public enum _IMManager {
    instance;

    private final MyFriends mMyFriends = new MyFriends();

    /** The signed-in user's friends, friend groups and friend requests. */
    public MyFriends getMyFriends() {
        return mMyFriends;
    }
}
