// Stand-in for the photo-meet REST service at the placeholder hosts {dev,test,beta,prod}.api.example
// (path /v0.1, reached through LoopbackHosts). It keeps in memory the users, their photos (content
// service dentry ids), likes, reports, chats, accesses and the tip texts, and answers from them:
//   GET  /cs/pphoto/sessions                      upload session of the caller (from ContentServiceServer)
//   GET  /users/{uid}                             {"dentry_id","gender","id","join_date","org_id","user_id"}
//   POST /users/{uid}/actions/access              counts the caller's visits
//   GET  /sysconfig/{key}?locale_type=            {"id","locale","key","value":[...]}
//   GET  /photos?user_id=                         the next 10 photos of others not yet shown to the caller
//   GET  /photos/{dentry_id}?size=                302 to the content service download of the photo
//   POST /users/{anonym_id}/action/heartbeat      {"from_uid"}: a like; status 1 when it is mutual
//   POST /informations                            {"from_uid","dentry_id","anonym_id"}: a report
//   PATCH /users/{uid}/photos                     {"dentry_id"}: sets the caller's photo
//   POST /users/{uid}/chats/{to_uid}              records a chat
//   GET  /users/{uid}/admirers/actions/count      {"admirer_amount"}: how many like the user
//   GET  /users/{uid}/mutual_lovers?$offset=&$limit=  {"count","items":[user...]}
// The caller is the user of the request's MAC header (UCManager.getUidByToken); none gives 401.
// A user whose photo someone reported is locked out: every call of theirs gives 403
// MEETYOU/PHOTO_IS_REPORTED.
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handles each request under one lock on the class object, the same lock its static helpers take,
 * so requests and helper calls read and change mPeople and mConfig one at a time. handle strips
 * the version prefix, reads the method, query and body, and resolves the caller. It refuses a
 * caller whose photo was reported and answers GET /photos/{id} itself with a redirect. Every other
 * request goes through answer, which hands /users/... paths to userAnswer. Handlers refuse a
 * request by throwing Fault, which handle turns into the error answer. person creates a user's
 * record on first lookup, so looking up any uid, the caller's included, adds that user.
 */
public final class PhotoMeetServer implements HttpHandler {

    public static final String[] HOSTS = {"dev.api.example", "test.api.example", "beta.api.example", "prod.api.example"};
    private static final int PAGE = 10;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final PhotoMeetServer INSTANCE = new PhotoMeetServer();

    private static final class Person {
        final long uid;
        final String anonymId = "a" + UUID.randomUUID().toString().substring(0, 8);
        String dentryId;
        int accesses;
        final Set<Long> likes = new LinkedHashSet<>();
        final Set<Long> shown = new LinkedHashSet<>();
        final Set<Long> reportedBy = new LinkedHashSet<>();
        final Set<Long> chats = new LinkedHashSet<>();

        Person(long uid) {
            this.uid = uid;
        }
    }

    private final Map<Long, Person> mPeople = new LinkedHashMap<>();
    private final Map<String, List<String>> mConfig = new LinkedHashMap<>();

    private PhotoMeetServer() {
        clear();
    }

    private void clear() {
        mPeople.clear();
        mConfig.clear();
        mConfig.put("TIP_CONTENT/en", Arrays.asList("Nobody has liked you yet", "Set a photo so others can find you"));
        mConfig.put("TIP_CONTENT/zh-CN", Arrays.asList("还没有人喜欢你", "设置照片，让别人发现你"));
        mConfig.put("MEET_SUCCESS_CONTENT/en", Arrays.asList("You like each other!", "It's a match"));
        mConfig.put("MEET_SUCCESS_CONTENT/zh-CN", Arrays.asList("你们互相喜欢", "配对成功"));
    }

    /** Registers the service (and the content service its sessions and photos use) and starts them. */
    public static PhotoMeetServer start() {
        ContentServiceServer.start();
        LoopbackHosts.register(INSTANCE, HOSTS);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** Sets a tip text list, as the service's operators do. */
    public static synchronized void putConfig(String key, String locale, String... values) {
        INSTANCE.mConfig.put(key + "/" + locale, Arrays.asList(values));
    }

    /** Another user's photo, as their own client would set it. */
    public static synchronized void setPhoto(long uid, String dentryId) {
        INSTANCE.person(uid).dentryId = dentryId;
    }

    /** Another user's like, as their own client would send it. */
    public static synchronized void like(long fromUid, long toUid) {
        INSTANCE.person(fromUid).likes.add(toUid);
    }

    /** Another user's report of the user's photo, as their own client would send it. */
    public static synchronized void report(long fromUid, long toUid) {
        INSTANCE.person(toUid).reportedBy.add(fromUid);
    }

    /** Forgets every user and set text, as a fresh service. */
    public static synchronized void reset() {
        INSTANCE.clear();
    }

    /** The user's photo (dentry id), or null. */
    public static synchronized String photo(long uid) {
        return INSTANCE.person(uid).dentryId;
    }

    /** Whether someone reported the user's photo. */
    public static synchronized boolean reported(long uid) {
        return !INSTANCE.person(uid).reportedBy.isEmpty();
    }

    /** How often the user opened photo meet. */
    public static synchronized int accesses(long uid) {
        return INSTANCE.person(uid).accesses;
    }

    /** Whom the user started a chat with. */
    public static synchronized Set<Long> chats(long uid) {
        return new LinkedHashSet<>(INSTANCE.person(uid).chats);
    }

    private Person person(long uid) {
        Person p = mPeople.get(uid);
        if (p == null) {
            p = new Person(uid);
            mPeople.put(uid, p);
        }
        return p;
    }

    private Person byAnonym(String anonymId) {
        for (Person p : mPeople.values()) {
            if (p.anonymId.equals(anonymId)) {
                return p;
            }
        }
        return null;
    }

    private static final class Fault extends Exception {
        final int status;
        final String code;

        Fault(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v0\\.1", "");
        String method = LoopbackHosts.method(exchange);
        Map<String, String> query = LoopbackHosts.query(exchange);
        byte[] body = LoopbackHosts.body(exchange);
        try {
            synchronized (PhotoMeetServer.class) {
                Long caller = caller(exchange);
                if (!person(caller).reportedBy.isEmpty()) {
                    throw new Fault(403, "MEETYOU/PHOTO_IS_REPORTED", "your photo was reported");
                }
                if (path.matches("/photos/[^/]+") && "GET".equals(method)) {
                    String dentryId = path.substring("/photos/".length());
                    if (!knownPhoto(dentryId)) {
                        throw new Fault(404, "MEETYOU/PHOTO_NOT_FOUND", "no photo " + dentryId);
                    }
                    exchange.getResponseHeaders().set("Location", CsManager.getDownCsUrlByRangeDen(dentryId)
                            + (query.containsKey("size") ? "&size=" + query.get("size") : ""));
                    LoopbackHosts.send(exchange, 302, null, new byte[0]);
                    return;
                }
                Object answer = answer(method, path, query, body, caller);
                LoopbackHosts.sendJson(exchange, 200, JSON.writeValueAsString(answer));
            }
        } catch (Fault f) {
            LoopbackHosts.sendError(exchange, f.status, f.code, f.getMessage());
        }
    }

    private Long caller(HttpExchange exchange) throws Fault {
        Long uid = LoopbackHosts.caller(exchange);
        if (uid == null) {
            throw new Fault(401, "UC/AUTH_INVALID_TOKEN", "missing or unknown authorization");
        }
        return uid;
    }

    private boolean knownPhoto(String dentryId) {
        for (Person p : mPeople.values()) {
            if (dentryId.equals(p.dentryId)) {
                return true;
            }
        }
        return false;
    }

    private Object answer(String method, String path, Map<String, String> query, byte[] body, long caller)
            throws Fault, IOException {
        String[] seg = path.substring(1).split("/");
        Map<String, Object> out = new LinkedHashMap<>();
        if ("GET".equals(method) && path.equals("/cs/pphoto/sessions")) {
            String dir = "/photomeet/" + caller;
            out.put("session", ContentServiceServer.newSession(dir));
            out.put("service_id", "photomeet");
            out.put("path", dir);
            out.put("uid", caller);
            out.put("expire_at", System.currentTimeMillis() / 1000 + 24 * 3600);
        } else if ("GET".equals(method) && seg.length == 2 && seg[0].equals("sysconfig")) {
            String locale = query.get("locale_type");
            List<String> values = mConfig.get(seg[1] + "/" + locale);
            if (values == null) {
                locale = "en";
                values = mConfig.get(seg[1] + "/" + locale);
            }
            if (values == null) {
                throw new Fault(404, "MEETYOU/CONFIG_NOT_FOUND", "no config " + seg[1]);
            }
            out.put("id", seg[1] + "/" + locale);
            out.put("locale", locale);
            out.put("key", seg[1]);
            out.put("value", values);
        } else if ("GET".equals(method) && path.equals("/photos")) {
            own(query.get("user_id"), caller);
            Person me = person(caller);
            List<Object> items = new ArrayList<>();
            for (Person p : mPeople.values()) {
                if (items.size() < PAGE && p.uid != caller && p.dentryId != null && p.reportedBy.isEmpty()
                        && me.shown.add(p.uid)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("anonym_id", p.anonymId);
                    item.put("dentry_id", p.dentryId);
                    items.add(item);
                }
            }
            out.put("items", items);
            out.put("data_status", 1);
        } else if ("POST".equals(method) && path.equals("/informations")) {
            JsonNode data = JSON.readTree(body);
            Person owner = byAnonym(data.path("anonym_id").asText());
            if (owner == null || data.path("from_uid").asLong() != caller) {
                throw new Fault(400, "MEETYOU/INVALID_ARGUMENT", "unknown photo or reporter");
            }
            owner.reportedBy.add(caller);
            out.put("anonym_id", owner.anonymId);
        } else if (seg.length >= 2 && seg[0].equals("users")) {
            return userAnswer(method, seg, query, body, caller, out);
        } else {
            throw new Fault(404, "MEETYOU/NOT_FOUND", method + " " + path);
        }
        return out;
    }

    private Object userAnswer(String method, String[] seg, Map<String, String> query, byte[] body, long caller,
                              Map<String, Object> out) throws Fault, IOException {
        String rest = String.join("/", Arrays.copyOfRange(seg, 2, seg.length));
        if ("POST".equals(method) && rest.equals("action/heartbeat")) {
            Person owner = byAnonym(seg[1]);
            if (owner == null || JSON.readTree(body).path("from_uid").asLong() != caller) {
                throw new Fault(400, "MEETYOU/INVALID_ARGUMENT", "unknown photo or liker");
            }
            person(caller).likes.add(owner.uid);
            boolean mutual = owner.likes.contains(caller);
            out.put("status", mutual ? 1 : 0);
            out.put("to_user_id", mutual ? owner.uid : 0);
            return out;
        }
        long uid = own(seg[1], caller);
        Person me = person(uid);
        if ("GET".equals(method) && rest.isEmpty()) {
            return userInfo(me);
        } else if ("POST".equals(method) && rest.equals("actions/access")) {
            me.accesses++;
            out.put("user_id", uid);
            out.put("accesses", me.accesses);
        } else if ("PATCH".equals(method) && rest.equals("photos")) {
            String dentryId = JSON.readTree(body).path("dentry_id").asText("");
            if (dentryId.isEmpty()) {
                throw new Fault(400, "MEETYOU/INVALID_ARGUMENT", "dentry_id is needed");
            }
            me.dentryId = dentryId;
            out.put("user_id", uid);
            out.put("dentry_id", dentryId);
        } else if ("POST".equals(method) && seg.length == 4 && seg[2].equals("chats")) {
            me.chats.add(Long.parseLong(seg[3]));
            out.put("user_id", uid);
            out.put("to_user_id", Long.parseLong(seg[3]));
        } else if ("GET".equals(method) && rest.equals("admirers/actions/count")) {
            int count = 0;
            for (Person p : mPeople.values()) {
                count += p.likes.contains(uid) ? 1 : 0;
            }
            out.put("admirer_amount", count);
        } else if ("GET".equals(method) && rest.equals("mutual_lovers")) {
            List<Object> all = new ArrayList<>();
            for (Long other : me.likes) {
                if (mPeople.containsKey(other) && person(other).likes.contains(uid)) {
                    all.add(userInfo(person(other)));
                }
            }
            int offset = Math.min(all.size(), Integer.parseInt(query.getOrDefault("$offset", "0")));
            int limit = Integer.parseInt(query.getOrDefault("$limit", String.valueOf(PAGE)));
            out.put("count", all.size());
            out.put("items", all.subList(offset, Math.min(all.size(), offset + limit)));
        } else {
            throw new Fault(404, "MEETYOU/NOT_FOUND", method + " /users/" + seg[1] + "/" + rest);
        }
        return out;
    }

    /** The user id of the path or query; one may only act as oneself. */
    private static long own(String uidText, long caller) throws Fault {
        long uid;
        try {
            uid = Long.parseLong(uidText);
        } catch (NumberFormatException e) {
            throw new Fault(400, "MEETYOU/INVALID_ARGUMENT", "bad user id " + uidText);
        }
        if (uid != caller) {
            throw new Fault(403, "MEETYOU/FORBIDDEN", "user " + caller + " may not act as " + uid);
        }
        return uid;
    }

    private static Map<String, Object> userInfo(Person p) {
        Map<String, Object> info = new LinkedHashMap<>();
        String joinDate = "";
        int gender = 0;
        try {
            User user = UCManager.getInstance().getUserById(p.uid, "");
            Object date = user.getOrgExInfo().get("joindate");
            joinDate = date == null ? "" : String.valueOf(date);
            Object sex = user.getOrgExInfo().get("gender");
            gender = sex instanceof Number ? ((Number) sex).intValue() : 0;
        } catch (DaoException e) {
            // a user the sign-in service does not know has no join date and no gender (0)
        }
        info.put("dentry_id", p.dentryId);
        info.put("gender", gender);
        info.put("id", String.valueOf(p.uid));
        info.put("join_date", joinDate);
        info.put("org_id", 1);
        info.put("user_id", p.uid);
        return info;
    }
}
