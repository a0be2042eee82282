package com.nd.smartcan.appfactory.businessInterface;

import com.nd.smartcan.appfactory.component.ComponentEntry;

import java.util.List;

/**
 * Gives the component list for a language env, used to reload components after a language change.
 */
public interface IComponentEntryInterface {
	List<ComponentEntry> getComponentEntryList(String env);
}
