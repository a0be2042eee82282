// Stand-in for the IM friend service, joined to the IM server stand-in (IMServer.route "friends"):
// each user's friend groups, friends and friend requests, in memory. The caller is the user of the
// request's MAC header (UCManager.getUidByToken); none gives 401. Users are the sign-in service's
// (UCManager.getUserById); a uri is a uid.
// - GET /{v}/friends: {"groups":[{"id","name"}],"friends":[{"uri","group_id"}]}; group 0 (name "")
// is every user's default group;
// - POST /{v}/friends/groups {"name"}: a new group {"id","name"}; PATCH /{v}/friends/groups/{id}
// {"name"}: renames it (not group 0); a name has 1 to 20 characters and is unique among the user's
// groups; DELETE /{v}/friends/groups/{id}: not group 0, and not while it holds friends
// (409 IM/FRIEND_GROUP_NOT_EMPTY);
// - POST /{v}/friends/requests {"uri","group_id","note"}: a request to another user. The rule of this
// stand-in: the request waits until the other user asks the caller too; then both are friends, each in
// the group they named, and the answer is {"status":"accepted"} (else "pending"). Asking oneself is
// refused (400), asking a friend again answers "accepted";
// - DELETE /{v}/friends/{uri}: ends the friendship on both sides (404 when not a friend).
// Answers to requests and deletes carry the caller's "friends". Errors are {"code","message"} with HTTP 4xx.
package localserver;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FriendServer implements IMServer.Route {

    private static final FriendServer INSTANCE = new FriendServer();

    /** A user's groups (id: name) and friends (uri: group id). */
    private static final class Book {
        final Map<Long, String> groups = new LinkedHashMap<>();
        final Map<String, Long> friends = new LinkedHashMap<>();
        /** Requests this user sent and that wait: uri asked: group id. */
        final Map<String, Long> asked = new LinkedHashMap<>();
        long nextGroupId = 1;

        Book() {
            groups.put(0L, "");
        }
    }

    private final Map<Long, Book> mBooks = new ConcurrentHashMap<>();

    private FriendServer() {
    }

    /** Starts the IM server with this service joined to it. */
    public static FriendServer start() {
        IMServer.start();
        IMServer.route("friends", INSTANCE);
        return INSTANCE;
    }

    private Book book(long uid) {
        return mBooks.computeIfAbsent(uid, k -> new Book());
    }

    @Override
    public void handle(HttpExchange exchange, String method, String[] path, Long caller) throws IOException {
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
            return;
        }
        try {
            synchronized (this) {
                Book book = book(caller);
                if ("GET".equals(method) && path.length == 1) {
                    JSONArray groups = new JSONArray();
                    for (Map.Entry<Long, String> group : book.groups.entrySet()) {
                        groups.put(new JSONObject().put("id", group.getKey()).put("name", group.getValue()));
                    }
                    LoopbackHosts.sendJson(exchange, 200, friends(book).put("groups", groups).toString());
                } else if (path.length >= 2 && path[1].equals("groups")) {
                    group(exchange, method, book, path.length > 2 ? Long.parseLong(path[2]) : -1);
                } else if ("POST".equals(method) && path.length == 2 && path[1].equals("requests")) {
                    request(exchange, caller, IMServer.body(exchange));
                } else if ("DELETE".equals(method) && path.length == 2) {
                    unfriend(exchange, caller, path[1]);
                } else {
                    LoopbackHosts.sendError(exchange, 404, "IM/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
                }
            }
        } catch (JSONException | NumberFormatException e) {
            LoopbackHosts.sendError(exchange, 400, "IM/INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    private static JSONObject friends(Book book) throws JSONException {
        JSONArray friends = new JSONArray();
        for (Map.Entry<String, Long> friend : book.friends.entrySet()) {
            friends.put(new JSONObject().put("uri", friend.getKey()).put("group_id", friend.getValue()));
        }
        return new JSONObject().put("friends", friends);
    }

    private void group(HttpExchange exchange, String method, Book book, long id) throws IOException, JSONException {
        String name = null;
        if (!"DELETE".equals(method)) {
            name = IMServer.body(exchange).optString("name").trim();
            if (name.isEmpty() || name.length() > 20) {
                LoopbackHosts.sendError(exchange, 400, "IM/INVALID_GROUP_NAME", "a group name has 1 to 20 characters");
                return;
            }
            if (book.groups.containsValue(name)) {
                LoopbackHosts.sendError(exchange, 409, "IM/GROUP_NAME_USED", "there is a group named " + name);
                return;
            }
        }
        if ("POST".equals(method) && id < 0) {
            id = book.nextGroupId++;
            book.groups.put(id, name);
            LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("id", id).put("name", name).toString());
        } else if (id == 0) {
            LoopbackHosts.sendError(exchange, 400, "IM/DEFAULT_GROUP", "the default group stays as it is");
        } else if (!book.groups.containsKey(id)) {
            LoopbackHosts.sendError(exchange, 404, "IM/GROUP_NOT_FOUND", "no group " + id);
        } else if ("PATCH".equals(method)) {
            book.groups.put(id, name);
            LoopbackHosts.sendJson(exchange, 200, "{}");
        } else if ("DELETE".equals(method) && book.friends.containsValue(id)) {
            LoopbackHosts.sendError(exchange, 409, "IM/FRIEND_GROUP_NOT_EMPTY", "group " + id + " still has friends");
        } else if ("DELETE".equals(method)) {
            book.groups.remove(id);
            LoopbackHosts.sendJson(exchange, 200, "{}");
        } else {
            LoopbackHosts.sendError(exchange, 404, "IM/NOT_FOUND", method + " group " + id);
        }
    }

    private void request(HttpExchange exchange, long caller, JSONObject request) throws IOException, JSONException {
        String uri = request.optString("uri");
        long groupId = request.optLong("group_id");
        Book book = book(caller);
        long other;
        try {
            other = Long.parseLong(uri);
            UCManager.getInstance().getUserById(other, null);
        } catch (NumberFormatException | DaoException e) {
            LoopbackHosts.sendError(exchange, 404, "IM/USER_NOT_FOUND", "no user " + uri);
            return;
        }
        if (other == caller) {
            LoopbackHosts.sendError(exchange, 400, "IM/FRIEND_SELF", "one cannot be one's own friend");
            return;
        }
        if (!book.groups.containsKey(groupId)) {
            LoopbackHosts.sendError(exchange, 404, "IM/GROUP_NOT_FOUND", "no group " + groupId);
            return;
        }
        Book otherBook = book(other);
        Long theirGroup = otherBook.asked.remove(String.valueOf(caller));
        if (theirGroup != null) {
            otherBook.friends.put(String.valueOf(caller), otherBook.groups.containsKey(theirGroup) ? theirGroup : 0L);
            book.friends.put(uri, groupId);
        } else if (!book.friends.containsKey(uri)) {
            book.asked.put(uri, groupId);
        }
        String status = book.friends.containsKey(uri) ? "accepted" : "pending";
        LoopbackHosts.sendJson(exchange, 200, friends(book).put("status", status).toString());
    }

    private void unfriend(HttpExchange exchange, long caller, String uri) throws IOException, JSONException {
        Book book = book(caller);
        if (book.friends.remove(uri) == null) {
            LoopbackHosts.sendError(exchange, 404, "IM/FRIEND_NOT_FOUND", "user " + uri + " is not a friend");
            return;
        }
        Book other = mBooks.get(Long.parseLong(uri));
        if (other != null) {
            other.friends.remove(String.valueOf(caller));
        }
        LoopbackHosts.sendJson(exchange, 200, friends(book).toString());
    }
}
