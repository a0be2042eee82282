// Stand-in for the weibo (microblog) service's praise calls at the placeholder hosts
// microblog.*.example (UrlFactory's base URLs, reached through LoopbackHosts). Who praised which
// blog is kept in memory. The caller is the user of the request's MAC header
// (UCManager.getUidByToken); none gives 401.
// - POST /{v}/microblogs/{mid}/praise: the caller praises the blog (again: no change);
// - DELETE /{v}/microblogs/{mid}/praise: the caller takes the praise back (none: no change);
// both answer the blog's counter as the caller sees it {"praise": count, "praised": bool}.
// A mid that is not a posted blog's (0 or less) gives 404. Errors are {"code","message"}.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeiboServer implements HttpHandler {

    public static final String[] HOSTS = {"microblog.sandbox.example", "microblog.qa.example",
            "microblog.cloud.example", "microblog.partner.example", "microblog.staging.example",
            "microblog.prod.example", "microblog.prod2.example"};

    private static final WeiboServer INSTANCE = new WeiboServer();
    private static final Pattern PRAISE = Pattern.compile("^/[^/]+/microblogs/(-?\\d+)/praise$");

    /** Who praised each blog, by mid. */
    private final Map<Long, Set<Long>> mPraisers = new ConcurrentHashMap<>();

    private WeiboServer() {
    }

    /** Registers the weibo service with the loopback hosts and starts them. */
    public static WeiboServer start() {
        LoopbackHosts.register(INSTANCE, HOSTS);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** A praise of the blog by the user, as another user's client would give it. */
    public static void praise(long mid, long uid) {
        INSTANCE.praisers(mid).add(uid);
    }

    /** The users who praise the blog now. */
    public static Set<Long> praisersOf(long mid) {
        return new HashSet<>(INSTANCE.praisers(mid));
    }

    private synchronized Set<Long> praisers(long mid) {
        Set<Long> set = mPraisers.get(mid);
        if (set == null) {
            set = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
            mPraisers.put(mid, set);
        }
        return set;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        Long caller = LoopbackHosts.caller(exchange);
        Matcher path = PRAISE.matcher(exchange.getRequestURI().getPath());
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
        } else if (!path.matches() || !("POST".equals(method) || "DELETE".equals(method))) {
            LoopbackHosts.sendError(exchange, 404, "WEIBO/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
        } else if (Long.parseLong(path.group(1)) <= 0) {
            LoopbackHosts.sendError(exchange, 404, "WEIBO/MICROBLOG_NOT_FOUND", "no microblog " + path.group(1));
        } else {
            Set<Long> praisers = praisers(Long.parseLong(path.group(1)));
            if ("POST".equals(method)) {
                praisers.add(caller);
            } else {
                praisers.remove(caller);
            }
            try {
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("praise", praisers.size())
                        .put("praised", praisers.contains(caller)).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
