/*
 * Builds LoaderCallbacks that read the e-learning data kept in EleDataStore. Each create method
 * joins a kind constant with the user id and any course id, channel and type into a key, the same
 * key CourseService writes its answers under. callbacks wraps a StoreLoader for that key, the
 * stored model type and a conversion to the delivered type. The loader registers on the key when
 * built, reads and converts the stored JSON each time it starts or the key is written, and
 * unregisters on reset; the listener gets every result, null while nothing is stored.
 */
package com.nd.hy.android.elearning.data.provider;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.nd.hy.android.elearning.data.model.CourseSearchCondition;
import com.nd.hy.android.elearning.data.model.CourseSearchConditionItem;
import com.nd.hy.android.elearning.data.model.CourseSearchList;
import com.nd.hy.android.elearning.data.model.ElePublicCourseInfo;
import com.nd.hy.android.elearning.data.model.ProjectCourseInfo;
import com.nd.hy.android.elearning.data.model.rate.EleTrainingRatingListFromCloud;
import com.nd.hy.android.hermes.frame.loader.IUpdateListener;
import com.nd.smartcan.appfactory.AppFactory;

import java.util.List;

import rx.functions.Func1;

/**
 * Loaders of the data in {@link EleDataStore}: each delivers what is kept under its key when it
 * starts and again whenever the key is written; the listener gets each delivery.
 */
public final class EleLoaderFactory {

    /**
     * CourseService builds its write keys from these same constants, so a loader only sees answers
     * whose key text matches exactly.
     */
    public static final String COURSE_SEARCH_CONDITION = "course_search_condition";
    public static final String PUBLIC_COURSE_SEARCH_LIST = "public_course_search_list";
    public static final String PROJECT_COURSE_INFO = "project_course_info";
    public static final String PUBLIC_COURSE_INFO = "public_course_info";
    public static final String RATING_LIST = "rating_list";

    private EleLoaderFactory() {
    }

    public static LoaderManager.LoaderCallbacks<List<CourseSearchConditionItem>> createCourseSearchConditionLoader(
            String userId, IUpdateListener<List<CourseSearchConditionItem>> listener) {
        return callbacks(EleDataStore.key(COURSE_SEARCH_CONDITION, userId), CourseSearchCondition.class,
                new Func1<CourseSearchCondition, List<CourseSearchConditionItem>>() {
                    @Override
                    public List<CourseSearchConditionItem> call(CourseSearchCondition condition) {
                        // Unwraps the stored condition to its item list; null stays null before
                        // anything is stored.
                        return condition == null ? null : condition.getItems();
                    }
                }, listener);
    }

    public static LoaderManager.LoaderCallbacks<CourseSearchList> createPublicCourseSearchListLoader(
            String userId, IUpdateListener<CourseSearchList> listener) {
        return callbacks(EleDataStore.key(PUBLIC_COURSE_SEARCH_LIST, userId), CourseSearchList.class,
                EleLoaderFactory.<CourseSearchList>same(), listener);
    }

    public static LoaderManager.LoaderCallbacks<ProjectCourseInfo> createCourseInfoLoader(
            String userId, String courseId, IUpdateListener<ProjectCourseInfo> listener) {
        return callbacks(EleDataStore.key(PROJECT_COURSE_INFO, userId, courseId), ProjectCourseInfo.class,
                EleLoaderFactory.<ProjectCourseInfo>same(), listener);
    }

    public static LoaderManager.LoaderCallbacks<ElePublicCourseInfo> createPublicCourseInfoLoader(
            String userId, String courseId, IUpdateListener<ElePublicCourseInfo> listener) {
        return callbacks(EleDataStore.key(PUBLIC_COURSE_INFO, userId, courseId), ElePublicCourseInfo.class,
                EleLoaderFactory.<ElePublicCourseInfo>same(), listener);
    }

    public static LoaderManager.LoaderCallbacks<EleTrainingRatingListFromCloud> createRatingListLoader(
            String userId, String courseId, String channel, int type,
            IUpdateListener<EleTrainingRatingListFromCloud> listener) {
        // Example: userId u1, course c9, channel channel_course, type 2 give
        // rating_list/u1/c9/channel_course/2; only with the channel text CourseService uses,
        // channel_course, does this loader see its writes.
        return callbacks(EleDataStore.key(RATING_LIST, userId, courseId, channel, type),
                EleTrainingRatingListFromCloud.class, EleLoaderFactory.<EleTrainingRatingListFromCloud>same(), listener);
    }

    /**
     * Passes the stored model through unchanged, for loaders whose stored and delivered types are
     * the same.
     */
    private static <T> Func1<T, T> same() {
        return new Func1<T, T>() {
            @Override
            public T call(T value) {
                return value;
            }
        };
    }

    /**
     * The loader id and args are ignored; each onCreateLoader makes a fresh StoreLoader, and
     * onLoaderReset has nothing to release because the loader drops its observer in its own
     * onReset.
     */
    private static <S, T> LoaderManager.LoaderCallbacks<T> callbacks(final String key, final Class<S> type,
            final Func1<S, T> convert, final IUpdateListener<T> listener) {
        return new LoaderManager.LoaderCallbacks<T>() {
            @Override
            public Loader<T> onCreateLoader(int id, Bundle args) {
                return new StoreLoader<>(AppFactory.instance().getApplicationContext(), key, type, convert);
            }

            @Override
            public void onLoadFinished(Loader<T> loader, T data) {
                // Runs on the main thread for every delivery, including null while the key holds
                // nothing.
                listener.onUpdate(data);
            }

            @Override
            public void onLoaderReset(Loader<T> loader) {
            }
        };
    }

    /**
     * S is the model stored as JSON, T what is delivered after mConvert.
     */
    private static final class StoreLoader<S, T> extends Loader<T> {
        private final String mKey;
        private final Class<S> mType;
        private final Func1<S, T> mConvert;
        /**
         * One Runnable per loader instance, so unobserve removes exactly this loader's
         * registration from the key's list.
         */
        private final Runnable mOnChange = new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        };

        StoreLoader(Context context, String key, Class<S> type, Func1<S, T> convert) {
            super(context);
            mKey = key;
            mType = type;
            mConvert = convert;
            // Registered at construction rather than on start, so a write while the loader is
            // stopped still reaches onContentChanged, which then marks the content as changed.
            EleDataStore.observe(key, mOnChange);
        }

        @Override
        protected void onStartLoading() {
            // Every start reads the store again, even with no write in between, so the listener
            // gets the current value each time.
            forceLoad();
        }

        @Override
        protected void onForceLoad() {
            // Reads and parses synchronously on the calling thread, here the main thread, and
            // delivers at once; a parse failure comes out of EleDataStore.get as
            // IllegalStateException.
            deliverResult(mConvert.call(EleDataStore.get(mKey, mType)));
        }

        @Override
        protected void onReset() {
            EleDataStore.unobserve(mKey, mOnChange);
        }
    }
}
