package nd.sdp.android.im.contact.friend.model;

import java.io.Serializable;

/**
 * A group of the user's friends; group 0 is the default group every user has.
 */
public class FriendGroup implements Serializable {

    private final long mFriendGroupId;
    private String mFriendGroupName;

    public FriendGroup(long friendGroupId, String friendGroupName) {
        mFriendGroupId = friendGroupId;
        mFriendGroupName = friendGroupName;
    }

    public long getFriendGroupId() {
        return mFriendGroupId;
    }

    public String getFriendGroupName() {
        return mFriendGroupName;
    }

    public void setFriendGroupName(String friendGroupName) {
        mFriendGroupName = friendGroupName;
    }
}
