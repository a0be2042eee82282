package nd.sdp.android.im.contact.friend.model;

/**
 * A friend request: the user asked (uri), the group of the sender's that the friend is to join, and
 * a note for the one asked.
 */
public class FriendRequest {
    public long friendGroupId;
    public String uri;
    public String note;
}
