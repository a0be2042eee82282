package com.nd.smartcan.frame.event;

/**
 * Who triggers an event in the native event centre.
 */
public interface IComponentContext {

	enum ComponentType {
		Cmp
	}
}
