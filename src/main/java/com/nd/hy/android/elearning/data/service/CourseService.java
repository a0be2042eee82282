/*
 * Calls a project's e-learning REST endpoints and parses their JSON answers with EleDataStore's
 * mapper. Every public method builds a path under BASE_URL and hands it to call, which returns an
 * Observable that does nothing until subscribed; request, parse and store write then run on
 * whatever scheduler the subscriber chooses. When a store key is given and the answer is not
 * empty, the value is written under the key before it is emitted, so loaders watching that key
 * update too. Keys carry the signed-in user's id from BaseEleDataManager, built the same way as
 * EleLoaderFactory's.
 */
package com.nd.hy.android.elearning.data.service;

import com.nd.hy.android.elearning.data.manager.BaseEleDataManager;
import com.nd.hy.android.elearning.data.model.CourseSearchCondition;
import com.nd.hy.android.elearning.data.model.CourseSearchList;
import com.nd.hy.android.elearning.data.model.ElePublicCourseEnrollResult;
import com.nd.hy.android.elearning.data.model.ElePublicCourseInfo;
import com.nd.hy.android.elearning.data.model.ProjectCourseInfo;
import com.nd.hy.android.elearning.data.model.rate.EleTrainingRatingListFromCloud;
import com.nd.hy.android.elearning.data.provider.EleDataStore;
import com.nd.hy.android.elearning.data.provider.EleLoaderFactory;
import com.nd.smartcan.frame.dao.RestDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The e-learning course service (REST, signed as the user). Each call runs when subscribed; an
 * answer that a screen shows is first written into {@link EleDataStore}, under the key its loader
 * watches (the signed-in user's).
 */
public class CourseService {

    static final String BASE_URL = "http://elearning.api.example/v1/projects/";
    /**
     * The channel part of the rating list key; a rating loader built with any other channel text
     * never sees these writes.
     */
    private static final String CHANNEL_COURSE = "channel_course";

    /**
     * One REST helper per service instance, shared by all of its calls.
     */
    private final Api mApi = new Api();

    public Observable<CourseSearchCondition> getCourseSearchCondition(String projectId) {
        return call("GET", projectId + "/search_conditions", CourseSearchCondition.class,
                EleDataStore.key(EleLoaderFactory.COURSE_SEARCH_CONDITION, user()));
    }

    /** A page of the courses that have the catalog chosen for each condition (code: catalog id). */
    public Observable<CourseSearchList> getCourseSearchList(String projectId, int offset, int limit, String orderBy,
            Map<String, String> conditions) {
        // Each condition becomes &key=value with both sides URL-encoded, in the map's iteration
        // order; an empty map adds nothing.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> condition : conditions.entrySet()) {
            query.append('&').append(encode(condition.getKey())).append('=').append(encode(condition.getValue()));
        }
        return search(projectId, offset, limit, orderBy, query.toString());
    }

    /** A page of the courses that have the catalog. */
    public Observable<CourseSearchList> getCourseSearchListByCids(String projectId, int offset, int limit,
            String orderBy, String catalogId) {
        // Example: catalog 7 gives &cids=7 after the paging part.
        return search(projectId, offset, limit, orderBy, "&cids=" + encode(catalogId));
    }

    /**
     * The query must begin with & since it follows the paging part; example: offset 0, limit 20,
     * no orderBy and &cids=7 give projectId/courses/search?offset=0&limit=20&cids=7, and only such
     * offset-0 pages are stored.
     */
    private Observable<CourseSearchList> search(String projectId, int offset, int limit, String orderBy, String query) {
        // the first page of a search is the list shown first next time
        return call("GET", projectId + "/courses/search?offset=" + offset + "&limit=" + limit
                        + (orderBy == null ? "" : "&order_by=" + encode(orderBy)) + query, CourseSearchList.class,
                offset == 0 ? EleDataStore.key(EleLoaderFactory.PUBLIC_COURSE_SEARCH_LIST, user()) : null);
    }

    public Observable<ProjectCourseInfo> getProjectCourse(String projectId, String courseId) {
        return call("GET", projectId + "/courses/" + encode(courseId), ProjectCourseInfo.class,
                EleDataStore.key(EleLoaderFactory.PROJECT_COURSE_INFO, user(), courseId));
    }

    public Observable<ElePublicCourseInfo> getPublicCourseInfo(String projectId, String courseId) {
        return call("GET", projectId + "/public_courses/" + encode(courseId), ElePublicCourseInfo.class,
                EleDataStore.key(EleLoaderFactory.PUBLIC_COURSE_INFO, user(), courseId));
    }

    /**
     * The enrol answer is stored nowhere, so the stored public course info shows the change only
     * after getPublicCourseInfo fetches it again.
     */
    public Observable<ElePublicCourseEnrollResult> publicCourseEnroll(String projectId, String courseId) {
        return call("POST", projectId + "/public_courses/" + encode(courseId) + "/enroll",
                ElePublicCourseEnrollResult.class, null);
    }

    /** Ratings of the course from offset on, of one user's (or everybody's, for null), of the type. */
    public Observable<EleTrainingRatingListFromCloud> fetchCourseRatingList(String projectId, String courseId,
            int offset, int limit, String userId, int type) {
        // A null userId leaves out user_id; the store key ignores offset, limit and userId, so
        // whichever of these pages arrives last is what the rating loader sees.
        return call("GET", projectId + "/courses/" + encode(courseId) + "/ratings?offset=" + offset + "&limit=" + limit
                        + "&type=" + type + (userId == null ? "" : "&user_id=" + encode(userId)),
                EleTrainingRatingListFromCloud.class,
                EleDataStore.key(EleLoaderFactory.RATING_LIST, user(), courseId, CHANNEL_COURSE, type));
    }

    private <T> Observable<T> call(final String method, final String path, final Class<T> type, final String storeKey) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // A blank body becomes null, which is emitted as is and never stored, so the value
                // already under the key stays.
                String json = mApi.request(method, BASE_URL + path);
                T value = json.trim().isEmpty() ? null : EleDataStore.MAPPER.readValue(json, type);
                if (storeKey != null && value != null) {
                    EleDataStore.put(storeKey, value);
                }
                return value;
            }
        });
    }

    /**
     * Called while the public method builds its key, before subscription, so the key belongs to
     * whoever is signed in when the Observable is made.
     */
    private static String user() {
        return BaseEleDataManager.getUserId();
    }

    /**
     * String.valueOf turns null into the text null before encoding; example: a b becomes a+b.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Api extends RestDao<Object> {
        @Override
        protected String getResourceUri() {
            return BASE_URL;
        }

        String request(String method, String url) throws Exception {
            // Only POST gets its own branch; any other method text becomes a GET, and both read
            // the body as a String, passing null for the remaining arguments.
            return "POST".equals(method) ? post(url, null, null, String.class) : get(url, null, String.class);
        }
    }
}
