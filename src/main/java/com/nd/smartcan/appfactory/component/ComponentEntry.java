package com.nd.smartcan.appfactory.component;

/**
 * One line of the component list: the component id is mNamespace + "." + mName, and mEntryClass is
 * the ComponentBase subclass built by its no-argument constructor.
 */
public class ComponentEntry {
	public String mNamespace;
	public String mName;
	public String mEntryClass;

	public ComponentEntry(String namespace, String name, String entryClass) {
		mNamespace = namespace;
		mName = name;
		mEntryClass = entryClass;
	}
}
