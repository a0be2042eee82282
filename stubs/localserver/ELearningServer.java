// Stand-in for the e-learning course service at the placeholder host elearning.api.example (reached
// through LoopbackHosts). Its state is in memory: per project the search conditions and the courses
// (each with one catalog per condition, resources by type, a description, a pass condition, the
// enrolled users and the ratings). The caller is the user of the request's MAC header (none: 401).
// Paths under /v1/projects/{project}:
// - GET search_conditions: {"items":[{"code","title","catalogs":[{"id","title"}]}]};
// - GET courses/search?offset=&limit=&order_by=(none: recommended, that is as added; last: newest
// first; pop: most enrolled first)&cids=catalog or {condition code}={catalog id}...:
// {"count" (all that match),"items":[{"courseId","title","userCount"}]};
// - GET courses/{id}, public_courses/{id}: the course for the caller {"itemId","description",
// "passCondition":{"description"},"resources":[{"type","count"}],"ratingCount","avgScore",
// "lastLearnResource":{"id"} (once enrolled: the study starts at the first resource),"enrolled"};
// - POST public_courses/{id}/enroll: {"enrollStatus":"success_enroll"}, or "enrolled" the second time;
// - GET courses/{id}/ratings?offset=&limit=&type=1&user_id=: newest first {"count","ratingItems":
// [{"uid","userName","score","content"}]} (type 1, course ratings, is the only one).
// An unknown project or course is 404; errors are {"code","message"}.
package localserver;

import com.nd.smartcan.accountclient.UCManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ELearningServer implements HttpHandler {

    public static final String HOST = "elearning.api.example";

    private static final ELearningServer INSTANCE = new ELearningServer();
    private static final AtomicLong sNextId = new AtomicLong();

    private final Map<String, List<JSONObject>> mConditions = new ConcurrentHashMap<>();
    private final Map<String, List<Course>> mCourses = new ConcurrentHashMap<>();

    private static final class Course {
        final String id = "course-" + sNextId.incrementAndGet();
        final String title;
        final String description;
        final String passCondition;
        final Map<String, String> catalogs;
        final List<Long> resources = new ArrayList<>();
        final List<Integer> resourceTypes;
        final Set<Long> enrolled = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
        final List<JSONObject> ratings = new CopyOnWriteArrayList<>();

        Course(String title, String description, String passCondition, Map<String, String> catalogs, Integer[] types) {
            this.title = title;
            this.description = description;
            this.passCondition = passCondition;
            this.catalogs = catalogs;
            this.resourceTypes = Arrays.asList(types);
            for (int i = 0; i < types.length; i++) {
                resources.add(sNextId.incrementAndGet());
            }
        }
    }

    private ELearningServer() {
    }

    public static ELearningServer start() {
        LoopbackHosts.register(INSTANCE, HOST);
        LoopbackHosts.start();
        return INSTANCE;
    }

    /** A search condition of the project; catalogs are id, title, id, title, ... */
    public static void addCondition(String project, String code, String title, String... catalogs) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < catalogs.length; i += 2) {
            list.put(new JSONObject().put("id", catalogs[i]).put("title", catalogs[i + 1]));
        }
        INSTANCE.conditions(project).add(new JSONObject().put("code", code).put("title", title).put("catalogs", list));
    }

    /** A course of the project, newer than those before; catalogs: condition code to catalog id; resources by type (1 video, 2 document, 3 exercise). Its id. */
    public static String addCourse(String project, String title, String description, String passCondition,
            Map<String, String> catalogs, Integer... resourceTypes) {
        Course course = new Course(title, description, passCondition, catalogs, resourceTypes);
        INSTANCE.courses(project).add(course);
        return course.id;
    }

    /** A rating (1 to 5) of the course by the user. */
    public static void addRating(String courseId, long uid, int score, String content) throws Exception {
        Object name = UCManager.getInstance().getUserById(uid, null).getOrgExInfo().get("real_name");
        INSTANCE.course(courseId).ratings.add(0, new JSONObject().put("uid", uid).put("userName", name).put("score", score).put("content", content));
    }

    private synchronized List<JSONObject> conditions(String project) {
        courses(project);
        List<JSONObject> list = mConditions.get(project);
        if (list == null) {
            mConditions.put(project, list = new CopyOnWriteArrayList<>());
        }
        return list;
    }

    private synchronized List<Course> courses(String project) {
        List<Course> list = mCourses.get(project);
        if (list == null) {
            mCourses.put(project, list = new CopyOnWriteArrayList<>());
        }
        return list;
    }

    private Course course(String id) {
        for (List<Course> list : mCourses.values()) {
            for (Course course : list) {
                if (course.id.equals(id)) {
                    return course;
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = LoopbackHosts.method(exchange);
        Map<String, String> q = LoopbackHosts.query(exchange);
        // /v1/projects/{project}/...
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]+/projects/", "").split("/");
        Long caller = LoopbackHosts.caller(exchange);
        if (caller == null) {
            LoopbackHosts.sendUnsigned(exchange);
            return;
        }
        List<Course> courses = mCourses.get(path[0]);
        Course course = path.length > 2 ? course(path[2]) : null;
        if (courses == null || path.length > 2 && !path[2].equals("search") && (course == null || !courses.contains(course))) {
            LoopbackHosts.sendError(exchange, 404, "ELEARNING/NOT_FOUND", "no such project or course");
            return;
        }
        String what = path.length > 1 ? path[1] : "";
        try {
            if ("GET".equals(method) && path.length == 2 && what.equals("search_conditions")) {
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("items", new JSONArray(conditions(path[0]))).toString());
            } else if ("GET".equals(method) && path.length == 3 && what.equals("courses") && path[2].equals("search")) {
                search(exchange, courses, q);
            } else if ("GET".equals(method) && path.length == 3 && (what.equals("courses") || what.equals("public_courses"))) {
                LoopbackHosts.sendJson(exchange, 200, info(course, caller).toString());
            } else if ("POST".equals(method) && path.length == 4 && what.equals("public_courses") && path[3].equals("enroll")) {
                String status = course.enrolled.add(caller) ? "success_enroll" : "enrolled";
                LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("enrollStatus", status).toString());
            } else if ("GET".equals(method) && path.length == 4 && what.equals("courses") && path[3].equals("ratings")) {
                ratings(exchange, course, q);
            } else {
                LoopbackHosts.sendError(exchange, 404, "ELEARNING/NOT_FOUND", method + " " + exchange.getRequestURI().getPath());
            }
        } catch (JSONException | NumberFormatException e) {
            LoopbackHosts.sendError(exchange, 400, "ELEARNING/INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    private void search(HttpExchange exchange, List<Course> courses, Map<String, String> q) throws IOException, JSONException {
        List<Course> found = new ArrayList<>();
        for (Course course : courses) {
            boolean match = q.get("cids") == null || course.catalogs.containsValue(q.get("cids"));
            for (Map.Entry<String, String> param : q.entrySet()) {
                if (!Arrays.asList("offset", "limit", "order_by", "cids").contains(param.getKey())) {
                    match &= param.getValue().equals(course.catalogs.get(param.getKey()));
                }
            }
            if (match) {
                found.add(course);
            }
        }
        if ("last".equals(q.get("order_by"))) {
            Collections.reverse(found);
        } else if ("pop".equals(q.get("order_by"))) {
            Collections.sort(found, new Comparator<Course>() {
                @Override
                public int compare(Course a, Course b) {
                    return b.enrolled.size() - a.enrolled.size();
                }
            });
        }
        int offset = Integer.parseInt(q.get("offset"));
        int limit = Integer.parseInt(q.get("limit"));
        JSONArray items = new JSONArray();
        for (Course course : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            items.put(new JSONObject().put("courseId", course.id).put("title", course.title)
                    .put("userCount", course.enrolled.size()));
        }
        LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("count", found.size()).put("items", items).toString());
    }

    private static JSONObject info(Course course, long caller) throws JSONException {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Integer type : course.resourceTypes) {
            counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
        }
        JSONArray resources = new JSONArray();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            resources.put(new JSONObject().put("type", count.getKey()).put("count", count.getValue()));
        }
        double sum = 0;
        for (JSONObject rating : course.ratings) {
            sum += rating.getInt("score");
        }
        boolean enrolled = course.enrolled.contains(caller);
        return new JSONObject().put("itemId", course.id).put("description", course.description)
                .put("passCondition", new JSONObject().put("description", course.passCondition))
                .put("resources", resources).put("ratingCount", course.ratings.size())
                .put("avgScore", course.ratings.isEmpty() ? 0 : sum / course.ratings.size())
                .put("lastLearnResource", enrolled && !course.resources.isEmpty()
                        ? new JSONObject().put("id", course.resources.get(0)) : JSONObject.NULL)
                .put("enrolled", enrolled);
    }

    private static void ratings(HttpExchange exchange, Course course, Map<String, String> q) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rating : course.ratings) {
            if ("1".equals(q.get("type")) && (q.get("user_id") == null || q.get("user_id").equals(rating.getString("uid")))) {
                found.add(rating);
            }
        }
        int offset = Integer.parseInt(q.get("offset"));
        int limit = Integer.parseInt(q.get("limit"));
        LoopbackHosts.sendJson(exchange, 200, new JSONObject().put("count", found.size()).put("ratingItems",
                new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))).toString());
    }
}
