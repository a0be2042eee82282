// Stand-in for the content service (CS) at the placeholder host cs.api.example (reached through
// LoopbackHosts). It keeps in memory the sessions it hands out and the files stored with them:
// - POST /v0.1/upload?session=&path=&name=&scope=&expireDays= with the file's bytes as body: the
//   session must be one of newSession's and the path inside its directory; answers the stored
//   entry {"dentry_id","name","path","scope"};
// - GET /v0.1/download?dentryId=&size=[&session=]: the file's bytes (size is a hint, the bytes are
//   served as stored); a private entry (scope 0) needs a valid session.
// Errors are {"code","message"} with HTTP 4xx; a session it does not know gives CS/SESSION_EXPIRED.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentServiceServer implements HttpHandler {

    public static final String HOST = "cs.api.example";

    private static final ContentServiceServer INSTANCE = new ContentServiceServer();

    private final Map<String, String> mSessions = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> mFiles = new ConcurrentHashMap<>();

    private static final class StoredFile {
        final String name;
        final String path;
        final int scope;
        final byte[] data;
        final long created = clock();

        StoredFile(String name, String path, int scope, byte[] data) {
            this.name = name;
            this.path = path;
            this.scope = scope;
            this.data = data;
        }
    }

    /** A stored file as the album stand-in lists it (its albums are folders here). */
    public static final class Entry {
        public final String dentryId;
        public final String path;
        public final int scope;
        public final long created;

        Entry(String dentryId, StoredFile file) {
            this.dentryId = dentryId;
            this.path = file.path;
            this.scope = file.scope;
            this.created = file.created;
        }
    }

    private static long sLastCreated;

    /** Creation time in ms, distinct for each file so that it can serve as a paging cursor. */
    private static synchronized long clock() {
        sLastCreated = Math.max(System.currentTimeMillis(), sLastCreated + 1);
        return sLastCreated;
    }

    /** The files stored in the folder, newest first. */
    public static List<Entry> entries(String path) {
        List<Entry> list = new ArrayList<>();
        for (Map.Entry<String, StoredFile> e : INSTANCE.mFiles.entrySet()) {
            if (e.getValue().path.equals(path)) {
                list.add(new Entry(e.getKey(), e.getValue()));
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    public static void delete(String dentryId) {
        INSTANCE.mFiles.remove(dentryId);
    }

    private ContentServiceServer() {
    }

    /** Registers the content service on the loopback server and starts it. */
    public static ContentServiceServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** A new session allowing uploads under the directory path (as the services' session APIs give). */
    public static String newSession(String path) {
        String session = UUID.randomUUID().toString();
        INSTANCE.mSessions.put(session, path);
        return session;
    }

    /** Stores a file as another client's upload would; returns its dentry id. */
    public static String put(String name, String path, int scope, byte[] data) {
        String id = UUID.randomUUID().toString();
        INSTANCE.mFiles.put(id, new StoredFile(name, path, scope, data));
        return id;
    }

    /** Forgets every session handed out, as when they expire. */
    public static void expireSessions() {
        INSTANCE.mSessions.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = LoopbackHosts.query(exchange);
        String method = LoopbackHosts.method(exchange);
        if ("POST".equals(method) && path.equals("/v0.1/upload")) {
            upload(exchange, q);
        } else if ("GET".equals(method) && path.equals("/v0.1/download")) {
            download(exchange, q);
        } else {
            LoopbackHosts.sendError(exchange, 404, "CS/NOT_FOUND", method + " " + path);
        }
    }

    private void upload(HttpExchange exchange, Map<String, String> q) throws IOException {
        String sessionPath = q.get("session") == null ? null : mSessions.get(q.get("session"));
        String dir = q.get("path") == null ? "" : q.get("path");
        String name = q.get("name");
        byte[] data = LoopbackHosts.body(exchange);
        if (sessionPath == null) {
            LoopbackHosts.sendError(exchange, 403, "CS/SESSION_EXPIRED", "unknown or expired session");
        } else if (!dir.startsWith(sessionPath)) {
            LoopbackHosts.sendError(exchange, 403, "CS/PATH_NOT_ALLOWED", dir + " is outside " + sessionPath);
        } else if (name == null || name.isEmpty() || data.length == 0) {
            LoopbackHosts.sendError(exchange, 400, "CS/INVALID_ARGUMENT", "name and file content are needed");
        } else {
            int scope = q.get("scope") == null ? 0 : Integer.parseInt(q.get("scope"));
            String id = put(name, dir, scope, data);
            LoopbackHosts.sendJson(exchange, 200, "{\"dentry_id\":\"" + id + "\",\"name\":\"" + name
                    + "\",\"path\":\"" + dir + "\",\"scope\":" + scope + "}");
        }
    }

    private void download(HttpExchange exchange, Map<String, String> q) throws IOException {
        StoredFile file = q.get("dentryId") == null ? null : mFiles.get(q.get("dentryId"));
        if (file == null) {
            LoopbackHosts.sendError(exchange, 404, "CS/DENTRY_NOT_FOUND", "no file " + q.get("dentryId"));
        } else if (file.scope == 0 && (q.get("session") == null || !mSessions.containsKey(q.get("session")))) {
            LoopbackHosts.sendError(exchange, 403, "CS/SESSION_EXPIRED", "a private file needs a valid session");
        } else {
            String lower = file.name.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? "image/jpeg" : "application/octet-stream";
            LoopbackHosts.send(exchange, 200, type, file.data);
        }
    }
}
