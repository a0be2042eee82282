// Stand-in for the IM server at the placeholder host im.api.example (reached through LoopbackHosts); its
// client is the IM transport stand-in com.nd.sdp.core.CoreService. State in memory: each pair of users'
// conversation with its messages, whose msgIds rise in the conversation, and each user's inbox of
// messages not yet taken. The caller is the user of the request's MAC header (UCManager.getUidByToken).
// - POST /v0.1/messages {"conversation_id","content","msg_seq"}: a message from the caller to the user
//   whose uid is the conversation id; with the query from=<uid> and no MAC header it comes from that user
//   instead (so a run or test can make another user send). Refused with 404 for an addressee or sender who
//   is no user, 400 for empty content. Answers {"msg_id","time"}; the message goes into the addressee's
//   inbox, in the conversation whose id is the sender's uid.
// - GET /v0.1/inbox?after=&wait=: the caller's inbox items after the given inbox_msg_id, waiting up to wait
//   seconds (at most 10) for one: {"items":[{"inbox_msg_id","owner_uid","conversation_id","conv_type",
//   "msg_id","time","sender","content","msg_seq"}]}.
// - POST /v0.1/acks {"inbox_msg_id"}: the item leaves the caller's inbox.
// Requests whose first path segment is another one go to the handler registered with route(segment, ..),
// e.g. the services that join this server. Errors are {"code","message"} with HTTP 4xx.
package localserver;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IMServer implements HttpHandler {

    public static final String[] HOSTS = {"im.api.example"};

    /** A service joining the IM server, answering the requests under one first path segment. */
    public interface Route {
        /** path: the segments after the version; caller: the user of the MAC header, or null. */
        void handle(HttpExchange exchange, String method, String[] path, Long caller) throws IOException, JSONException;
    }

    private static final IMServer INSTANCE = new IMServer();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

    /** Messages by conversation of two users ("smaller uid:larger uid"). */
    private final Map<String, List<JSONObject>> mConversations = new HashMap<>();
    /** Items not yet taken, by owner uid. */
    private final Map<Long, List<JSONObject>> mInboxes = new HashMap<>();
    private long mLastInboxMsgId;

    private IMServer() {
    }

    public static IMServer start() {
        LoopbackHosts.register(INSTANCE, HOSTS);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Routes the requests whose first path segment (after the version) is the given one to the service. */
    public static void route(String segment, Route route) {
        ROUTES.put(segment, route);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]+/", "").split("/");
        Map<String, String> q = LoopbackHosts.query(exchange);
        Long caller = LoopbackHosts.caller(exchange);
        try {
            Route route = ROUTES.get(path[0]);
            if (route != null) {
                route.handle(exchange, method, path, caller);
            } else if ("POST".equals(method) && path.length == 1 && path[0].equals("messages")
                    && (caller != null || q.containsKey("from"))) {
                send(exchange, caller != null ? caller : Long.parseLong(q.get("from")), body(exchange));
            } else if (caller == null) {
                LoopbackHosts.sendUnsigned(exchange);
            } else if ("GET".equals(method) && path.length == 1 && path[0].equals("inbox")) {
                int wait = Math.min(10, q.containsKey("wait") ? Integer.parseInt(q.get("wait")) : 0);
                JSONArray items = new JSONArray(inbox(caller, q.containsKey("after") ? Long.parseLong(q.get("after")) : 0, wait));
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", items).toString());
            } else if ("POST".equals(method) && path.length == 1 && path[0].equals("acks")) {
                ack(caller, body(exchange).getLong("inbox_msg_id"));
                LoopbackHosts.sendJson(exchange, 200, "{}");
            } else {
                LoopbackHosts.sendError(exchange, 404, "IM/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
            }
        } catch (JSONException | NumberFormatException e) {
            LoopbackHosts.sendError(exchange, 400, "IM/INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    /** The request's JSON body. */
    static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(LoopbackHosts.body(exchange), StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, long sender, JSONObject message) throws IOException, JSONException {
        long to = Long.parseLong(message.getString("conversation_id"));
        String content = message.optString("content");
        for (long uid : new long[]{sender, to}) {
            try {
                UCManager.getInstance().getUserById(uid, null);
            } catch (DaoException e) {
                LoopbackHosts.sendError(exchange, 404, "IM/USER_NOT_FOUND", "no user " + uid);
                return;
            }
        }
        if (content.isEmpty()) {
            LoopbackHosts.sendError(exchange, 400, "IM/INVALID_CONTENT", "empty content");
            return;
        }
        JSONObject item = new JSONObject().put("owner_uid", to).put("conversation_id", String.valueOf(sender))
                .put("conv_type", 0).put("sender", String.valueOf(sender)).put("content", content)
                .put("msg_seq", message.optLong("msg_seq")).put("time", System.currentTimeMillis());
        synchronized (this) {
            String key = Math.min(sender, to) + ":" + Math.max(sender, to);
            List<JSONObject> conversation = mConversations.computeIfAbsent(key, k -> new ArrayList<>());
            conversation.add(item.put("msg_id", conversation.size() + 1));
            mInboxes.computeIfAbsent(to, k -> new ArrayList<>()).add(item.put("inbox_msg_id", ++mLastInboxMsgId));
            notifyAll();
        }
        LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("msg_id", item.getLong("msg_id"))
                .put("time", item.getLong("time")).toString());
    }

    private synchronized List<JSONObject> inbox(long owner, long after, int waitSeconds) {
        long end = System.currentTimeMillis() + waitSeconds * 1000L;
        List<JSONObject> items = new ArrayList<>();
        while (true) {
            for (JSONObject item : mInboxes.computeIfAbsent(owner, k -> new ArrayList<>())) {
                if (item.optLong("inbox_msg_id") > after) {
                    items.add(item);
                }
            }
            long left = end - System.currentTimeMillis();
            if (!items.isEmpty() || left <= 0) {
                return items;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return items;
            }
        }
    }

    private synchronized void ack(long owner, long inboxMsgId) {
        mInboxes.computeIfAbsent(owner, k -> new ArrayList<>()).removeIf(item -> item.optLong("inbox_msg_id") == inboxMsgId);
    }

    /** The items in the user's inbox (not yet taken). */
    public static List<JSONObject> inboxOf(long owner) {
        synchronized (INSTANCE) {
            return new ArrayList<>(INSTANCE.mInboxes.getOrDefault(owner, new ArrayList<>()));
        }
    }
}
