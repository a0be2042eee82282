// Stand-in for the cloud-album service's praises at the placeholder host cloudalbum.api.example
// (reached through LoopbackHosts). Who praised which photo is kept in memory, in the order given:
// - GET /v0.1/photos/{photo_id}/praises?offset=&limit=: a page of the photo's praises and their
// total {"total","items":[{"uri": the user's id}]}; for a signed-in caller (the request's MAC
// header), else 401 {"code","message"}.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudAlbumServer implements HttpHandler {

    public static final String HOST = "cloudalbum.api.example";

    private static final CloudAlbumServer INSTANCE = new CloudAlbumServer();
    private static final Pattern PRAISES = Pattern.compile("^/v0\\.1/photos/([^/]+)/praises$");

    /** The uids who praised each photo. */
    private final Map<String, List<Long>> mPraises = new ConcurrentHashMap<>();

    private CloudAlbumServer() {
    }

    public static CloudAlbumServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** The user praises the photo (once). */
    public static void praise(String photoId, long uid) {
        List<Long> uids = INSTANCE.mPraises.computeIfAbsent(photoId, k -> Collections.synchronizedList(new ArrayList<Long>()));
        if (!uids.contains(uid)) {
            uids.add(uid);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PRAISES.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(LoopbackHosts.method(exchange)) || !m.matches()) {
            LoopbackHosts.sendError(exchange, 404, "CLOUDALBUM/NOT_FOUND", exchange.getRequestURI().getPath());
            return;
        }
        if (LoopbackHosts.caller(exchange) == null) {
            LoopbackHosts.sendUnsigned(exchange);
            return;
        }
        Map<String, String> q = LoopbackHosts.query(exchange);
        List<Long> uids = new ArrayList<>(mPraises.getOrDefault(m.group(1), Collections.<Long>emptyList()));
        try {
            int offset = Math.min(Integer.parseInt(q.get("offset")), uids.size());
            int end = Math.min(offset + Integer.parseInt(q.get("limit")), uids.size());
            JSONArray items = new JSONArray();
            for (long uid : uids.subList(offset, end)) {
                items.put(new JSONObject().put("uri", String.valueOf(uid)));
            }
            LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("total", uids.size()).put("items", items).toString());
        } catch (NumberFormatException | JSONException e) {
            LoopbackHosts.sendError(exchange, 400, "CLOUDALBUM/INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }
}
