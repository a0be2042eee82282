// Stand-in for the network between the app and its remote services: one HTTP server on the
// loopback interface answers for the code's placeholder hosts (dev.api.example, cs.api.example,
// ...). start() sets the JVM settings http.proxyHost/http.proxyPort to this server, so every plain
// HTTP URL of the code, left as written, reaches it as a proxy request; the Host of the request picks
// the stand-in service registered for it. A host without a stand-in gets 502: nothing goes out.
package localserver;

import com.nd.smartcan.accountclient.UCManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoopbackHosts {

    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    private LoopbackHosts() {
    }

    /** Registers the service answering for the host names. */
    public static void register(HttpHandler service, String... hosts) {
        for (String host : hosts) {
            HOSTS.put(host.toLowerCase(Locale.ROOT), service);
        }
    }

    /** Starts the server once and routes the JVM's HTTP through it; returns its port. */
    public static synchronized int start() {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            });
            sServer.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "loopback-hosts");
                t.setDaemon(true);
                return t;
            }));
            sServer.start();
        }
        int port = sServer.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        HttpHandler service = HOSTS.get(host.toLowerCase(Locale.ROOT));
        try {
            if (service == null) {
                sendError(exchange, 502, "LOOPBACK/UNKNOWN_HOST", "no local stand-in for " + host);
            } else {
                service.handle(exchange);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, "LOOPBACK/INTERNAL_ERROR", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The user of the request's MAC header (UCManager.getUidByToken), or null. */
    public static Long caller(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = auth == null ? null : Pattern.compile("^MAC id=\"?([^\",]+)").matcher(auth);
        return m != null && m.find() ? UCManager.getInstance().getUidByToken(m.group(1)) : null;
    }

    /** The request's method; a POST with "X-HTTP-Method-Override" counts as the method named. */
    public static String method(HttpExchange exchange) {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return override != null ? override.toUpperCase(Locale.ROOT) : exchange.getRequestMethod();
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** An error answer as the services give it: {"code","message"}. */
    public static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        sendJson(exchange, status, "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\"", "'") + "\"}");
    }

    /** The refusal of a request without a known MAC caller. */
    public static void sendUnsigned(HttpExchange exchange) throws IOException {
        sendError(exchange, 401, "UC/AUTH_INVALID_TOKEN", "missing or unknown authorization");
    }
}
