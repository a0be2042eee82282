package com.nd.smartcan.appfactory.vm.event;

import android.content.Context;

import com.nd.smartcan.appfactory.AppFactoryConfig;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.frame.event.IComponentContext;
import com.nd.smartcan.frame.event.IEventCenterManager;

/**
 * AppFactory's second leg of every event, meant for listeners of a native event centre. This app
 * has none: all handlers register through AppFactory.registerEvent and are called by the
 * ComponentManager, so this leg delivers nothing (a handler must not run twice).
 */
public class AppFactoryEventManger {

	public AppFactoryEventManger(AppFactoryConfig config) {
	}

	public static IComponentContext createComponentContext(Context context, IComponentContext.ComponentType type, String componentId) {
		return new IComponentContext() {
		};
	}

	public void triggerEvent(IComponentContext componentContext, String eventName, MapScriptable param, IEventCenterManager eventCenterManager) {
	}
}
