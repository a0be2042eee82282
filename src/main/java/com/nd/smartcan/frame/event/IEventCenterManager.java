package com.nd.smartcan.frame.event;

/**
 * A native event centre. This app has none (see ComponentManager.getEventCenterManager).
 */
public interface IEventCenterManager {
}
