// Stand-in for the birthday service at the placeholder host birthday.api.example (reached through
// LoopbackHosts). Its bless logs (who wished whom a happy birthday, and when) are in memory:
// - GET /v0.1/users/{uid}/bless_counts: the wishes the user received, counted by year, the latest
// year first {"items":[{"year","count"}]}; only for the user himself (the request's MAC header),
// else 401/403 {"code","message"}.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BirthdayWishesServer implements HttpHandler {

    public static final String HOST = "birthday.api.example";

    private static final BirthdayWishesServer INSTANCE = new BirthdayWishesServer();
    private static final Pattern BLESS_COUNTS = Pattern.compile("^/v0\\.1/users/(\\d+)/bless_counts$");

    /** The bless logs: {from, to, time in ms}. */
    private final List<long[]> mLogs = Collections.synchronizedList(new ArrayList<long[]>());

    private BirthdayWishesServer() {
    }

    public static BirthdayWishesServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Logs a wish of one user on another's birthday at the time (ms). */
    public static void bless(long from, long to, long time) {
        INSTANCE.mLogs.add(new long[]{from, to, time});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = BLESS_COUNTS.matcher(exchange.getRequestURI().getPath());
        Long caller = LoopbackHosts.caller(exchange);
        if (!"GET".equals(LoopbackHosts.method(exchange)) || !m.matches()) {
            LoopbackHosts.sendError(exchange, 404, "BIRTHDAY/NOT_FOUND", exchange.getRequestURI().getPath());
        } else if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
        } else if (caller != Long.parseLong(m.group(1))) {
            LoopbackHosts.sendError(exchange, 403, "BIRTHDAY/FORBIDDEN", "the history of user " + m.group(1) + " is his own");
        } else {
            TreeMap<Integer, Integer> counts = new TreeMap<>(Collections.<Integer>reverseOrder());
            Calendar calendar = Calendar.getInstance();
            for (long[] log : new ArrayList<>(mLogs)) {
                if (log[1] == caller) {
                    calendar.setTimeInMillis(log[2]);
                    counts.merge(calendar.get(Calendar.YEAR), 1, Integer::sum);
                }
            }
            try {
                JSONArray items = new JSONArray();
                for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                    items.put(new JSONObject().put("year", entry.getKey()).put("count", entry.getValue()));
                }
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", items).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
