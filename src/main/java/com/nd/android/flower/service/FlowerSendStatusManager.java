/*
 * Relays the outcome of each flower send from the caller of noticeResult to every registered
 * listener through the one shared instance. Listeners run on the caller's thread, in the order
 * they registered.
 */
package com.nd.android.flower.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that follow flower sends (e.g. FlowerCircleWidget) how each send ended.
 */
public class FlowerSendStatusManager {

    private static final FlowerSendStatusManager INSTANCE = new FlowerSendStatusManager();
    /**
     * Iteration walks a snapshot of the list, so a listener may remove itself while noticeResult
     * is running.
     */
    private final List<OnFlowerSendStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public interface OnFlowerSendStatusListener {
        /** @param type the send's result type (FlowerSendActivity.FLOWER_SEND_*) */
        void onResult(int type, long uid, String content);
    }

    public static FlowerSendStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing checks for duplicates, so a listener added twice hears each result twice.
     */
    public void addListener(OnFlowerSendStatusListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnFlowerSendStatusListener listener) {
        mListeners.remove(listener);
    }

    public void noticeResult(int type, long uid, String content) {
        for (OnFlowerSendStatusListener listener : mListeners) {
            listener.onResult(type, uid, content);
        }
    }
}
