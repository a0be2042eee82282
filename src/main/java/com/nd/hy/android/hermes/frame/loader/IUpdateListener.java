package com.nd.hy.android.hermes.frame.loader;

/**
 * Told each time a loader delivers its data.
 */
public interface IUpdateListener<T> {
    void onUpdate(T data);
}
