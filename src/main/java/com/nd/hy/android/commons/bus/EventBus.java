/*
 * Keeps the registered receivers in a copy-on-write list and the latest data of each sticky event
 * name in a map. Posting walks each receiver's class chain for annotated methods that match the
 * name. Those methods run at once on the main thread, or are queued to it from other threads.
 * Registering replays every stored sticky event, to the new receiver only.
 */
package com.nd.hy.android.commons.bus;

import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events by name: the {@link ReceiveEvents} methods of the registered receivers get each event on
 * the main thread. A sticky event is also kept, and handed to receivers that register later.
 */
public final class EventBus {

    private static final List<Object> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> STICKY = new ConcurrentHashMap<>();

    private EventBus() {
    }

    public static void registerAnnotatedReceiver(Object receiver) {
        // The receiver is added before the replay. A receiver added twice is in the list twice and
        // gets every event twice.
        RECEIVERS.add(receiver);
        for (Map.Entry<String, Object> sticky : STICKY.entrySet()) {
            deliver(receiver, sticky.getKey(), sticky.getValue());
        }
    }

    public static void unregisterAnnotatedReceiver(Object receiver) {
        RECEIVERS.remove(receiver);
    }

    public static void postEvent(String name, Object data) {
        for (Object receiver : RECEIVERS) {
            deliver(receiver, name, data);
        }
    }

    public static void postEventSticky(String name, Object data) {
        // Only the newest data per name is kept. ConcurrentHashMap rejects null, so a null name or
        // null data throws here.
        STICKY.put(name, data);
        postEvent(name, data);
    }

    private static void deliver(final Object receiver, String name, final Object data) {
        // The declared methods of every superclass are searched, so private and inherited handlers
        // both count.
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                ReceiveEvents ann = method.getAnnotation(ReceiveEvents.class);
                if (ann == null || !contains(ann.name(), name)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        // This is checked when the call runs, so a receiver unregistered before
                        // its queued call reaches the main thread is skipped.
                        if (RECEIVERS.contains(receiver)) {
                            invoke(receiver, method, data);
                        }
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(call);
                }
            }
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Object receiver, Method method, Object data) {
        try {
            method.setAccessible(true);
            if (method.getParameterTypes().length == 0) {
                method.invoke(receiver);
            } else {
                method.invoke(receiver, data);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The handler's own exception is rethrown as the cause of an IllegalStateException, on
            // the main thread.
            throw new IllegalStateException(e.getCause());
        }
    }
}
