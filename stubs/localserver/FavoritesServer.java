// Stand-in for the favourites service at the placeholder host favorite.api.example (reached through
// LoopbackHosts). The favourites (their owner and file) are kept in memory:
// - GET /v0.1/favorites/{fav_id}/file: the favourite's file (its bytes, with their length);
// - DELETE /v0.1/favorites/{fav_id}: only by its owner (the request's MAC header).
// Errors are {"code","message"} with HTTP 4xx.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FavoritesServer implements HttpHandler {

    public static final String HOST = "favorite.api.example";

    private static final FavoritesServer INSTANCE = new FavoritesServer();
    private static final Pattern FAVORITE = Pattern.compile("^/v0\\.1/favorites/(\\d+)(/file)?$");

    private final AtomicLong mNextId = new AtomicLong(1);
    private final Map<Long, Long> mOwners = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> mFiles = new ConcurrentHashMap<>();

    private FavoritesServer() {
    }

    public static FavoritesServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Keeps a file as a favourite of the owner; its id. */
    public static long add(long owner, byte[] file) {
        long id = INSTANCE.mNextId.getAndIncrement();
        INSTANCE.mOwners.put(id, owner);
        INSTANCE.mFiles.put(id, file);
        return id;
    }

    public static boolean has(long favId) {
        return INSTANCE.mOwners.containsKey(favId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        Matcher m = FAVORITE.matcher(exchange.getRequestURI().getPath());
        Long id = m.matches() ? Long.valueOf(m.group(1)) : null;
        boolean file = id != null && m.group(2) != null;
        if (id == null || !(file ? "GET" : "DELETE").equals(method)) {
            LoopbackHosts.sendError(exchange, 404, "FAVORITE/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
        } else if (!mOwners.containsKey(id)) {
            LoopbackHosts.sendError(exchange, 404, "FAVORITE/FAVORITE_NOT_FOUND", "no favourite " + id);
        } else if (file) {
            LoopbackHosts.send(exchange, 200, "application/octet-stream", mFiles.get(id));
        } else {
            Long caller = LoopbackHosts.caller(exchange);
            if (caller == null) {
                LoopbackHosts.sendUnsigned(exchange);
            } else if (!caller.equals(mOwners.get(id))) {
                LoopbackHosts.sendError(exchange, 403, "FAVORITE/NOT_OWNER", "favourite " + id + " is not of user " + caller);
            } else {
                mOwners.remove(id);
                mFiles.remove(id);
                LoopbackHosts.sendJson(exchange, 200, "{}");
            }
        }
    }
}
