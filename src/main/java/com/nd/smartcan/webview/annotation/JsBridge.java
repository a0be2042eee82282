package com.nd.smartcan.webview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a web page's JS may call through the web screen's dispatcher. The method takes
 * (NativeContext, JSONObject params); it is found by its name under the module it is registered with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsBridge {
}
