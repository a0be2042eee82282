// Stand-in for the app-menu service, which joins the IM server: the IM server stand-in hands it the
// requests whose path starts with /{v}/app_menus. It keeps in memory the chat functions (app menus)
// of one-to-one ("person") and group chats, in the order they were added:
// - GET /{v}/app_menus/{person|group}: {"items":[{"name","url","icon_dentry"}]};
// - POST /{v}/app_menus/{person|group} {"name","url","icon_dentry"}: adds a menu, answers it.
// Only a signed-in caller (the request's MAC header) is served; none gives 401. Another chat type
// gives 404, a menu without name or url 400.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppMenuServer implements IMServer.Route {

    private static final AppMenuServer INSTANCE = new AppMenuServer();

    private final Map<String, List<JSONObject>> mMenus = new ConcurrentHashMap<>();

    private AppMenuServer() {
        mMenus.put("person", new CopyOnWriteArrayList<JSONObject>());
        mMenus.put("group", new CopyOnWriteArrayList<JSONObject>());
    }

    /** Starts the IM server with this service joined to it. */
    public static AppMenuServer start() {
        IMServer.start();
        IMServer.route("app_menus", INSTANCE);
        return INSTANCE;
    }

    /** Forgets every menu. */
    public void reset() {
        for (List<JSONObject> menus : mMenus.values()) {
            menus.clear();
        }
    }

    @Override
    public void handle(HttpExchange exchange, String method, String[] path, Long caller) throws IOException, JSONException {
        List<JSONObject> menus = path.length == 2 ? mMenus.get(path[1]) : null;
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
        } else if (menus == null) {
            LoopbackHosts.sendError(exchange, 404, "IM/NOT_FOUND", "no app menus at " + exchange.getRequestURI().getPath());
        } else if ("GET".equals(method)) {
            LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", new JSONArray(menus)).toString());
        } else if ("POST".equals(method)) {
            JSONObject menu = IMServer.body(exchange);
            if (menu.optString("name").isEmpty() || menu.optString("url").isEmpty()) {
                LoopbackHosts.sendError(exchange, 400, "IM/INVALID_ARGUMENT", "a menu needs a name and a url");
            } else {
                menus.add(menu);
                LoopbackHosts.sendJson(exchange, 200, menu.toString());
            }
        } else {
            LoopbackHosts.sendError(exchange, 405, "IM/METHOD_NOT_ALLOWED", method);
        }
    }
}
