package com.nd.smartcan.appfactory.component;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.AppFactoryConfig;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.utils.ProtocolUtils;
import com.nd.smartcan.appfactory.vm.IResourceProtocol;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.language.ReflectHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.event.IEventCenterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "cmp" protocol: the registry of components by id, their pages and their named events.
 * triggerEvent and triggerEventSync call every handler of the event once, on the calling thread,
 * in registration order. triggerEventAsync runs the handlers registered with isSyn false on the
 * task executor and the others on the calling thread.
 */
public class ComponentManager implements IResourceProtocol {
	private static final String TAG = "ComponentManager";
	private static final String SYSTEM_EVENT_COM_ID = "KEY_APP_FACTORY_SystemEventCom_ID";
	private final AppFactoryConfig mConfig;
	private final Map<String, ComponentBase> mComponents = new LinkedHashMap<String, ComponentBase>();
	private final Map<String, List<EventHandler>> mEvents = new HashMap<String, List<EventHandler>>();

	public ComponentManager(AppFactoryConfig config) {
		mConfig = config;
	}

	public synchronized ComponentBase getComponent(String id) {
		return mComponents.get(id);
	}

	public synchronized boolean haveRegister(String id) {
		return mComponents.containsKey(id);
	}

	public synchronized void registerComponent(String id, ComponentBase component) {
		mComponents.put(id, component);
	}

	public void registerEvent(Context context, String event, String componentId, String methodName) {
		registerEvent(context, event, componentId, methodName, false);
	}

	/**
	 * A second registration of the same component method for the same event is ignored.
	 */
	public synchronized void registerEvent(Context context, String event, String componentId, String methodName, boolean isSyn) {
		List<EventHandler> handlers = mEvents.get(event);
		if (handlers == null) {
			handlers = new ArrayList<EventHandler>();
			mEvents.put(event, handlers);
		}
		for (EventHandler handler : handlers) {
			if (TextUtils.equals(handler.componentId, componentId) && TextUtils.equals(handler.methodName, methodName)) {
				return;
			}
		}
		handlers.add(new EventHandler(componentId, methodName, isSyn));
	}

	public void triggerEvent(Context context, String event, MapScriptable param) {
		for (EventHandler handler : getHandlers(event)) {
			handler.call(context, param);
		}
	}

	public void triggerEventAsync(final Context context, String event, final MapScriptable param) {
		for (final EventHandler handler : getHandlers(event)) {
			if (handler.isSyn) {
				handler.call(context, param);
			} else {
				mConfig.mTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						handler.call(context, param);
					}
				});
			}
		}
	}

	/**
	 * @return the non-null results of the handlers, in registration order; empty when none answered
	 */
	public MapScriptable[] triggerEventSync(Context context, String event, MapScriptable param) {
		List<MapScriptable> results = new ArrayList<MapScriptable>();
		for (EventHandler handler : getHandlers(event)) {
			MapScriptable result = handler.call(context, param);
			if (result != null) {
				results.add(result);
			}
		}
		return results.toArray(new MapScriptable[results.size()]);
	}

	/**
	 * This app has no native event centre besides the registrations above.
	 */
	public IEventCenterManager getEventCenterManager() {
		return null;
	}

	@Override
	public void goPage(Context context, PageUri pageUri) {
		ComponentBase component = getComponent(pageUri.getPlugin());
		if (component == null) {
			Logger.e(TAG, "goPage: component " + pageUri.getPlugin() + " is not registered, " + pageUri.getPageUrl());
			return;
		}
		component.goPage(context, pageUri);
	}

	@Override
	public PageWrapper getPage(Context context, PageUri pageUri) {
		ComponentBase component = getComponent(pageUri.getPlugin());
		return component != null ? component.getPage(context, pageUri) : null;
	}

	@Override
	public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
		ComponentBase component = getComponent(pageUri.getPlugin());
		if (component != null) {
			component.goPageForResult(pageUri, callBackListener);
		}
	}

	/**
	 * Gives each component the application context, its id and the environment, then calls onInit.
	 * A component that throws is logged and the others still start.
	 */
	public void initComponents(ProtocolConstant.ENV_TYPE environment) {
		for (Map.Entry<String, ComponentBase> entry : snapshot().entrySet()) {
			try {
				entry.getValue().attach(mConfig.context, entry.getKey(), environment);
				entry.getValue().onInit();
			} catch (Exception e) {
				Logger.e(TAG, "onInit of " + entry.getKey() + " failed: " + e);
			}
		}
	}

	/**
	 * Calls afterInit of each component, then afterInitByAsyn on the task executor.
	 */
	public void afterInitComponents() {
		final Map<String, ComponentBase> components = snapshot();
		for (Map.Entry<String, ComponentBase> entry : components.entrySet()) {
			try {
				entry.getValue().afterInit();
			} catch (Exception e) {
				Logger.e(TAG, "afterInit of " + entry.getKey() + " failed: " + e);
			}
		}
		mConfig.mTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<String, ComponentBase> entry : components.entrySet()) {
					try {
						entry.getValue().afterInitByAsyn();
					} catch (Exception e) {
						Logger.e(TAG, "afterInitByAsyn of " + entry.getKey() + " failed: " + e);
					}
				}
			}
		});
	}

	/**
	 * Tells each component of a sign-in (loginEvent) or a sign-out (logOutEvent); the sign-in
	 * client calls it. A component that throws is logged and the others are still told.
	 */
	public void accountEvent(boolean login, MapScriptable param) {
		for (Map.Entry<String, ComponentBase> entry : snapshot().entrySet()) {
			try {
				if (login) {
					entry.getValue().loginEvent(param);
				} else {
					entry.getValue().logOutEvent(param);
				}
			} catch (Exception e) {
				Logger.e(TAG, (login ? "loginEvent" : "logOutEvent") + " of " + entry.getKey() + " failed: " + e);
			}
		}
	}

	/**
	 * Replaces the components by those of the entries (after a language change) and starts them.
	 */
	public void reset(List<ComponentEntry> componentEntries, ProtocolConstant.ENV_TYPE environment) {
		onDestroy();
		for (ComponentEntry entry : componentEntries) {
			Class<?> cls = ReflectHelper.getClass(entry.mEntryClass);
			Object component = cls != null ? ReflectHelper.getClassInstance(cls) : null;
			if (component instanceof ComponentBase) {
				registerComponent(ProtocolUtils.getComId(entry.mNamespace, entry.mName), (ComponentBase) component);
			}
		}
		registerComponent(SYSTEM_EVENT_COM_ID, new SystemEventCom());
		initComponents(environment);
		afterInitComponents();
	}

	/**
	 * Calls onDestroy of each component and forgets the components and events.
	 */
	public void onDestroy() {
		for (Map.Entry<String, ComponentBase> entry : snapshot().entrySet()) {
			try {
				entry.getValue().onDestroy();
			} catch (Exception e) {
				Logger.e(TAG, "onDestroy of " + entry.getKey() + " failed: " + e);
			}
		}
		synchronized (this) {
			mComponents.clear();
			mEvents.clear();
		}
	}

	private synchronized Map<String, ComponentBase> snapshot() {
		return new LinkedHashMap<String, ComponentBase>(mComponents);
	}

	private synchronized List<EventHandler> getHandlers(String event) {
		List<EventHandler> handlers = mEvents.get(event);
		return handlers != null ? new ArrayList<EventHandler>(handlers) : new ArrayList<EventHandler>();
	}

	private final class EventHandler {
		final String componentId;
		final String methodName;
		final boolean isSyn;

		EventHandler(String componentId, String methodName, boolean isSyn) {
			this.componentId = componentId;
			this.methodName = methodName;
			this.isSyn = isSyn;
		}

		MapScriptable call(Context context, MapScriptable param) {
			ComponentBase component = getComponent(componentId);
			if (component == null) {
				Logger.w(TAG, "event handler " + componentId + "." + methodName + ": component not registered");
				return null;
			}
			return component.receiveEvent(context != null ? context : component.getContext(), methodName, param);
		}
	}
}
