// Stand-in for the flower service at the placeholder host flower.api.example (path /v0.1, reached
// through LoopbackHosts). It keeps in memory the flowers each user has left (10 at a user's first
// call) and the sends; a user's received count is the sum of the sends to him:
//   GET  /flowers/left?item_type=          {"count"}: the caller's flowers left
//   GET  /users/{uid}/flowers              {"count"}: the flowers the user received
//   POST /flowers {"to_uid","count","item_type"}   {"type","msg"}: the caller gives count flowers;
//        type 1 (the award) when the send gives away the caller's last flowers, else 0.
// A send of less than one flower, or of more than are left, gives 400 with {"code","message"}.
// The caller is the user of the request's MAC header (UCManager.getUidByToken); none gives 401.
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlowerServer implements HttpHandler {

    public static final String HOST = "flower.api.example";
    private static final int FIRST_FLOWERS = 10;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final FlowerServer INSTANCE = new FlowerServer();

    private final Map<Long, Integer> mLeft = new ConcurrentHashMap<>();
    private final List<long[]> mSends = new ArrayList<>(); // {from, to, count, item type, time}

    private FlowerServer() {
    }

    public static FlowerServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Sets the flowers the user has left. */
    public static void setFlowersLeft(long uid, int count) {
        INSTANCE.mLeft.put(uid, count);
    }

    /** Records a send from one user to another, as if made earlier. */
    public static void addSend(long from, long to, int count) {
        synchronized (INSTANCE.mSends) {
            INSTANCE.mSends.add(new long[]{from, to, count, 0, System.currentTimeMillis()});
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        String path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]+", "");
        Long caller = LoopbackHosts.caller(exchange);
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
            return;
        }
        Matcher user = Pattern.compile("^/users/(\\d+)/flowers$").matcher(path);
        if ("GET".equals(method) && path.equals("/flowers/left")) {
            LoopbackHosts.sendJson(exchange, 200, "{\"count\":" + left(caller) + "}");
        } else if ("GET".equals(method) && user.matches()) {
            LoopbackHosts.sendJson(exchange, 200, "{\"count\":" + received(Long.parseLong(user.group(1))) + "}");
        } else if ("POST".equals(method) && path.equals("/flowers")) {
            send(exchange, caller, JSON.readTree(LoopbackHosts.body(exchange)));
        } else {
            LoopbackHosts.sendError(exchange, 404, "FLOWER/NOT_FOUND", method + " " + path);
        }
    }

    private int left(long uid) {
        Integer left = mLeft.putIfAbsent(uid, FIRST_FLOWERS);
        return left == null ? FIRST_FLOWERS : left;
    }

    private int received(long uid) {
        int count = 0;
        synchronized (mSends) {
            for (long[] send : mSends) {
                count += send[1] == uid ? send[2] : 0;
            }
        }
        return count;
    }

    private synchronized void send(HttpExchange exchange, long from, JsonNode body) throws IOException {
        long to = body.path("to_uid").asLong();
        int count = body.path("count").asInt();
        int left = left(from);
        if (count < 1 || to <= 0) {
            LoopbackHosts.sendError(exchange, 400, "FLOWER/INVALID_ARGUMENT", "give one flower or more to a user");
            return;
        }
        if (count > left) {
            LoopbackHosts.sendError(exchange, 400, "FLOWER/NOT_ENOUGH_FLOWERS", "only " + left + " flowers left");
            return;
        }
        mLeft.put(from, left - count);
        synchronized (mSends) {
            mSends.add(new long[]{from, to, count, body.path("item_type").asInt(), System.currentTimeMillis()});
        }
        boolean award = left == count;
        LoopbackHosts.sendJson(exchange, 200, "{\"type\":" + (award ? 1 : 0) + ",\"msg\":\"" + count + " flowers sent"
                + (award ? ", all given: an award is yours" : ", " + (left - count) + " left") + "\"}");
    }
}
