package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

/**
 * An event the IM component answers: the event's name, the handle (the component's method that
 * AppFactory calls for it) and whether it is answered synchronously.
 */
public abstract class ReceiveEvent_Base {

    private final String mEvent;
    private final String mHandle;
    private final boolean mSync;

    public ReceiveEvent_Base(String event, String handle, boolean sync) {
        mEvent = event;
        mHandle = handle;
        mSync = sync;
    }

    public String getEvent() {
        return mEvent;
    }

    public String getHandle() {
        return mHandle;
    }

    public boolean isSync() {
        return mSync;
    }

    public abstract MapScriptable onRecieveEvent(Context context, MapScriptable param);
}
