package com.nd.smartcan.appfactory.vm;

import com.nd.smartcan.appfactory.AppFactoryConfig;
import com.nd.smartcan.appfactory.component.ComponentEntry;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The protocols by key ("cmp", "http"). It starts the components of the "cmp" protocol: initialize
 * (onInit, during AppFactory's build) and afterBuild (afterInit, once AppFactory counts as
 * initialised).
 */
public class ProtocolManager {
	private final Map<String, IResourceProtocol> mProtocols = new LinkedHashMap<String, IResourceProtocol>();

	public ProtocolManager(AppFactoryConfig config) {
	}

	public synchronized void addProtocol(String key, IResourceProtocol protocol) {
		mProtocols.put(key, protocol);
	}

	public synchronized IResourceProtocol getProtocol(String key) {
		return mProtocols.get(key);
	}

	public synchronized boolean existProtocol(String key) {
		return mProtocols.containsKey(key);
	}

	/**
	 * Gives the registered components their context, id and the environment of config.json, and
	 * calls their onInit.
	 */
	public void initialize(List<ComponentEntry> componentEntries, JSONObject config) {
		ComponentManager components = getComponentManager();
		if (components != null) {
			components.initComponents(getEnvironment(config));
		}
	}

	/**
	 * Calls the components' afterInit.
	 */
	public void afterBuild(List<ComponentEntry> componentEntries) {
		ComponentManager components = getComponentManager();
		if (components != null) {
			components.afterInitComponents();
		}
	}

	/**
	 * Replaces the components by those of the entries and starts them again.
	 */
	public void reset(List<ComponentEntry> componentEntries, JSONObject config) {
		ComponentManager components = getComponentManager();
		if (components != null) {
			components.reset(componentEntries, getEnvironment(config));
		}
	}

	public void onDestroy() {
		ComponentManager components = getComponentManager();
		if (components != null) {
			components.onDestroy();
		}
		synchronized (this) {
			mProtocols.clear();
		}
	}

	private ComponentManager getComponentManager() {
		IResourceProtocol protocol = getProtocol("cmp");
		return protocol instanceof ComponentManager ? (ComponentManager) protocol : null;
	}

	/**
	 * "env" of config.json: 1 DEV, 2 TEST, 3 PRESSUER_TEST, 4 INTEGRATION, 5 PRE_FORMAL, 8 and 9
	 * FORMAL, 10 AWS, 11 PARTY_HOME; anything else (or no config) is DEV.
	 */
	public static ProtocolConstant.ENV_TYPE getEnvironment(JSONObject config) {
		switch (config != null ? config.optInt("env") : 0) {
			case 2:
				return ProtocolConstant.ENV_TYPE.TEST;
			case 3:
				return ProtocolConstant.ENV_TYPE.PRESSUER_TEST;
			case 4:
				return ProtocolConstant.ENV_TYPE.INTEGRATION;
			case 5:
				return ProtocolConstant.ENV_TYPE.PRE_FORMAL;
			case 8:
			case 9:
				return ProtocolConstant.ENV_TYPE.FORMAL;
			case 10:
				return ProtocolConstant.ENV_TYPE.AWS;
			case 11:
				return ProtocolConstant.ENV_TYPE.PARTY_HOME;
			default:
				return ProtocolConstant.ENV_TYPE.DEV;
		}
	}
}
