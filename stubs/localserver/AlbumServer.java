// Stand-in for the album service at the placeholder hosts album.*.example (reached through
// LoopbackHosts). Its state is in memory; an album is a directory of the content-service stand-in,
// so its photos are the files uploaded there. The caller is the user of the request's MAC header
// (UCManager.getUidByToken); none gives 401.
// - GET /{v}/albums?owner=: the owner's albums {"items":[{"dentry_id","path","info"}]}; a user's
// default album (info "default": 1, path /album/{owner}/default) is made on first request;
// - GET /{v}/session: a content-service session for uploads under /album/{uid} {"session"};
// - GET /{v}/albums/{id}/photos?cursor=&limit=: the album's photos, newest first, created
// before the cursor (0: from the newest) {"items":[{"dentry_id","album_id","uid","scope","create_time"}]};
// - DELETE /{v}/photos/{dentry_id}?session=: only the owner, with a session handed out to him;
// - POST /{v}/erp/tasks {"dentry_id"}: the "upload a photo" task; status 2 when this photo of the
// user completes it, 3 when it was completed before.
// Errors are {"code","message"} with HTTP 4xx.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AlbumServer implements HttpHandler {

    public static final String[] HOSTS = {"album.prod.example", "album.staging.example", "album.qa.example",
            "album.sandbox.example", "album.cloud.example", "album.partner.example"};

    private static final AlbumServer INSTANCE = new AlbumServer();

    /** Albums by owner uid. */
    private final Map<Long, List<Album>> mAlbums = new ConcurrentHashMap<>();
    /** Sessions handed out, by session: the uid. */
    private final Map<String, Long> mSessions = new ConcurrentHashMap<>();
    private final Set<Long> mTasksDone = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    private static final class Album {
        final String id = UUID.randomUUID().toString();
        final long owner;
        final String path;
        final JSONObject info;

        Album(long owner, String path, JSONObject info) {
            this.owner = owner;
            this.path = path;
            this.info = info;
        }
    }

    private AlbumServer() {
    }

    /** Registers the album service (and the content service it keeps its photos in) and starts them. */
    public static AlbumServer start() {
        ContentServiceServer.start();
        LoopbackHosts.register(INSTANCE, HOSTS);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Adds an album of the owner ahead of the others, e.g. one that is not the default (info {}). */
    public static void addAlbum(long owner, String name, JSONObject info) {
        INSTANCE.albums(owner).add(0, new Album(owner, "/album/" + owner + "/" + name, info));
    }

    private synchronized List<Album> albums(long owner) {
        List<Album> list = mAlbums.get(owner);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<Album>());
            try {
                list.add(new Album(owner, "/album/" + owner + "/default", new JSONObject().put("default", 1)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mAlbums.put(owner, list);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        Map<String, String> q = LoopbackHosts.query(exchange);
        // the first path segment is the API version
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]+/", "").split("/");
        Long caller = LoopbackHosts.caller(exchange);
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
            return;
        }
        long uid = caller;
        try {
            if ("GET".equals(method) && path.length == 1 && path[0].equals("albums")) {
                albumList(exchange, q);
            } else if ("GET".equals(method) && path.length == 1 && path[0].equals("session")) {
                String session = ContentServiceServer.newSession("/album/" + uid);
                mSessions.put(session, uid);
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("session", session).toString());
            } else if ("GET".equals(method) && path.length == 3 && path[0].equals("albums") && path[2].equals("photos")) {
                photos(exchange, path[1], q);
            } else if ("DELETE".equals(method) && path.length == 2 && path[0].equals("photos")) {
                delete(exchange, uid, path[1], q.get("session"));
            } else if ("POST".equals(method) && path.length == 2 && path[0].equals("erp") && path[1].equals("tasks")) {
                erpTask(exchange, uid, new JSONObject(new String(LoopbackHosts.body(exchange), StandardCharsets.UTF_8)));
            } else {
                LoopbackHosts.sendError(exchange, 404, "ALBUM/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
            }
        } catch (JSONException | NumberFormatException e) {
            LoopbackHosts.sendError(exchange, 400, "ALBUM/INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    private void albumList(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (Album album : new ArrayList<>(albums(Long.parseLong(q.get("owner"))))) {
            items.put(new JSONObject().put("dentry_id", album.id).put("path", album.path).put("info", album.info));
        }
        LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", items).toString());
    }

    private Album album(String albumId) {
        for (List<Album> list : mAlbums.values()) {
            for (Album album : new ArrayList<>(list)) {
                if (album.id.equals(albumId)) {
                    return album;
                }
            }
        }
        return null;
    }

    /** The album the stored file lies in, or null. */
    private Album albumOf(ContentServiceServer.Entry entry) {
        for (List<Album> list : mAlbums.values()) {
            for (Album album : new ArrayList<>(list)) {
                if (album.path.equals(entry.path)) {
                    return album;
                }
            }
        }
        return null;
    }

    private void photos(HttpExchange exchange, String albumId, Map<String, String> q) throws IOException, JSONException {
        Album album = album(albumId);
        if (album == null) {
            LoopbackHosts.sendError(exchange, 404, "ALBUM/ALBUM_NOT_FOUND", "no album " + albumId);
            return;
        }
        long cursor = q.get("cursor") == null ? 0 : Long.parseLong(q.get("cursor"));
        int limit = q.get("limit") == null ? 30 : Integer.parseInt(q.get("limit"));
        JSONArray items = new JSONArray();
        for (ContentServiceServer.Entry entry : ContentServiceServer.entries(album.path)) {
            if ((cursor == 0 || entry.created < cursor) && items.length() < limit) {
                items.put(new JSONObject().put("dentry_id", entry.dentryId).put("album_id", album.id)
                        .put("uid", album.owner).put("scope", entry.scope).put("create_time", entry.created));
            }
        }
        LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", items).toString());
    }

    private ContentServiceServer.Entry photo(String dentryId) {
        for (List<Album> list : mAlbums.values()) {
            for (Album album : new ArrayList<>(list)) {
                for (ContentServiceServer.Entry entry : ContentServiceServer.entries(album.path)) {
                    if (entry.dentryId.equals(dentryId)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    private void delete(HttpExchange exchange, long uid, String dentryId, String session) throws IOException {
        ContentServiceServer.Entry entry = photo(dentryId);
        if (session == null || !Long.valueOf(uid).equals(mSessions.get(session))) {
            LoopbackHosts.sendError(exchange, 403, "ALBUM/SESSION_INVALID", "not a session of user " + uid);
        } else if (entry == null) {
            LoopbackHosts.sendError(exchange, 404, "ALBUM/PHOTO_NOT_FOUND", "no photo " + dentryId);
        } else if (albumOf(entry).owner != uid) {
            LoopbackHosts.sendError(exchange, 403, "ALBUM/NOT_OWNER", "photo " + dentryId + " is not of user " + uid);
        } else {
            ContentServiceServer.delete(dentryId);
            LoopbackHosts.sendJson(exchange, 200, "{}");
        }
    }

    private void erpTask(HttpExchange exchange, long uid, JSONObject body) throws IOException, JSONException {
        ContentServiceServer.Entry entry = photo(body.getString("dentry_id"));
        if (entry == null || albumOf(entry).owner != uid) {
            LoopbackHosts.sendError(exchange, 400, "ALBUM/PHOTO_NOT_FOUND", "no photo of user " + uid);
        } else {
            LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("status", mTasksDone.add(uid) ? 2 : 3).toString());
        }
    }
}
