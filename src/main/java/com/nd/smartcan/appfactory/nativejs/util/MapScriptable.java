package com.nd.smartcan.appfactory.nativejs.util;

import java.util.HashMap;

/**
 * The parameter and result map of component events.
 */
public class MapScriptable<K, V> extends HashMap<K, V> {
}
