package nd.sdp.android.im.sdk.friend;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.core.IMSDKGlobalVariable;

/**
 * The signed-in user's friends, friend groups and friend requests (_IMManager.getMyFriends()).
 * Each call goes to the IM friend service; the friends it answers are kept as the local friends
 * (getFriendLocal), which are the signed-in user's only. The calls block: run them off the UI thread.
 */
public class MyFriends {

    /** The friend service (a placeholder host: see README). */
    public static final String FRIEND_SERVER = "http://im.api.example/v0.1";

    /** The error code of the service for a group that still holds friends. */
    public static final String CODE_GROUP_NOT_EMPTY = "IM/FRIEND_GROUP_NOT_EMPTY";

    private final Map<String, Friend> mFriends = new ConcurrentHashMap<>();
    private volatile long mUid;
    /** One call at a time, so that the friends kept are those of the latest answer. */
    private final Object mCallLock = new Object();

    private final FriendDao mDao = new FriendDao();

    private static final class FriendDao extends RestDao<Object> {
        @Override
        protected String getResourceUri() {
            return FRIEND_SERVER;
        }

        String send(String method, String path, Map<String, Object> body) throws DaoException {
            String url = getResourceUri() + path;
            if ("GET".equals(method)) {
                return get(url, null, String.class);
            } else if ("POST".equals(method)) {
                return post(url, body, null, String.class);
            } else if ("PATCH".equals(method)) {
                return patch(url, body, null, String.class);
            }
            return delete(url, null, String.class);
        }
    }

    /** The friend with the uri among the local friends, or null. */
    public Friend getFriendLocal(String uri) {
        followSignIn();
        return mFriends.get(uri);
    }

    /** The friend groups, group 0 first; the friends are kept as the local friends. */
    public List<FriendGroup> getFriendGroups() throws DaoException {
        JSONArray items = call("GET", "/friends", null).optJSONArray("groups");
        List<FriendGroup> groups = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject group = items.optJSONObject(i);
            groups.add(new FriendGroup(group.optLong("id"), group.optString("name")));
        }
        return groups;
    }

    public FriendGroup addFriendGroup(String name) throws DaoException {
        JSONObject group = call("POST", "/friends/groups", body("name", name));
        return new FriendGroup(group.optLong("id"), group.optString("name"));
    }

    public void renameFriendGroup(long friendGroupId, String name) throws DaoException {
        call("PATCH", "/friends/groups/" + friendGroupId, body("name", name));
    }

    public void deleteFriendGroup(long friendGroupId) throws DaoException {
        call("DELETE", "/friends/groups/" + friendGroupId, null);
    }

    /**
     * Sends the request; true when the other user has become a friend at once (see the service's
     * rule in the README), false while the request waits for the other user.
     */
    public boolean addFriend(FriendRequest request) throws DaoException {
        Map<String, Object> body = body("uri", request.uri);
        body.put("group_id", request.friendGroupId);
        body.put("note", request.note);
        return "accepted".equals(call("POST", "/friends/requests", body).optString("status"));
    }

    /** Removes the friend on the service; true when done. */
    public boolean removeFriend(String uri) throws DaoException {
        call("DELETE", "/friends/" + uri, null);
        return !mFriends.containsKey(uri);
    }

    private static Map<String, Object> body(String key, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put(key, value);
        return body;
    }

    /** The service's answer; the friends it sends become the local friends of the user who asked. */
    private JSONObject call(String method, String path, Map<String, Object> body) throws DaoException {
        synchronized (mCallLock) {
            long uid = followSignIn();
            String text = mDao.send(method, path, body);
            JSONObject answer;
            try {
                answer = text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new DaoException(0, "not a friend service answer: " + text);
            }
            keep(answer.optJSONArray("friends"), uid);
            return answer;
        }
    }

    /** Replaces the local friends with the service's list, unless another user has signed in since. */
    private synchronized void keep(JSONArray friends, long uid) {
        if (friends == null || uid != mUid) {
            return;
        }
        mFriends.clear();
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            mFriends.put(friend.optString("uri"), new Friend(friend.optLong("group_id")));
        }
    }

    /**
     * Drops the local friends of a user who is no longer signed in; those of a newly signed-in user
     * are loaded in the background. Gives the signed-in user's uid, 0 for nobody.
     */
    public synchronized long followSignIn() {
        long uid = IMSDKGlobalVariable.getCurrentUid();
        if (uid != mUid) {
            mFriends.clear();
            mUid = uid;
            if (uid != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getFriendGroups();
                        } catch (DaoException e) {
                            Logger.w("MyFriends", "friends not loaded: " + e.getMessage());
                        }
                    }
                }, "im-friends").start();
            }
        }
        return uid;
    }
}
