package com.nd.hy.android.elearning.data.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.appfactory.AppFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The e-learning data that the screens show, by key, as the JSON of its model (fields only) in the
 * app's preferences, so that it is still there at the next start. The services write each answer
 * here; the loaders read it and are told, on the main thread, when a key is written.
 */
public final class EleDataStore {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final Map<String, List<Runnable>> OBSERVERS = new ConcurrentHashMap<>();

    private EleDataStore() {
    }

    public static void put(final String key, Object value) {
        try {
            prefs().edit().putString(key, MAPPER.writeValueAsString(value)).commit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Runnable> observers = OBSERVERS.get(key);
                if (observers != null) {
                    for (Runnable observer : observers) {
                        observer.run();
                    }
                }
            }
        });
    }

    /** The key of a kind of data, e.g. key("public_course_info", userId, courseId). */
    public static String key(String kind, Object... parts) {
        StringBuilder key = new StringBuilder(kind);
        for (Object part : parts) {
            key.append('/').append(part);
        }
        return key.toString();
    }

    /** The value kept under the key, or null. */
    public static <T> T get(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void observe(String key, Runnable onChange) {
        List<Runnable> observers = OBSERVERS.get(key);
        if (observers == null) {
            OBSERVERS.put(key, observers = new CopyOnWriteArrayList<>());
        }
        observers.add(onChange);
    }

    static void unobserve(String key, Runnable onChange) {
        List<Runnable> observers = OBSERVERS.get(key);
        if (observers != null) {
            observers.remove(onChange);
        }
    }

    private static SharedPreferences prefs() {
        return AppFactory.instance().getApplicationContext().getSharedPreferences("ele_data_store", Context.MODE_PRIVATE);
    }
}
