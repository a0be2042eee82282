package com.nd.smartcan.appfactory.component;

import android.content.Context;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of every component. AppFactory builds it with the no-argument constructor, gives it its
 * context, id and environment, then calls onInit; afterInit follows once AppFactory is
 * initialised, so registerEvent and registerLifeCycleObserver may be called from there.
 */
public abstract class ComponentBase {
	private static final String TAG = "ComponentBase";
	private Context mContext;
	private String mId;
	private ProtocolConstant.ENV_TYPE mEnvironment;

	public abstract void onInit();

	public void afterInit() {
	}

	/**
	 * Called after afterInit on a background thread.
	 */
	public void afterInitByAsyn() {
	}

	public abstract void onDestroy();

	public abstract void goPage(Context context, PageUri pageUri);

	public abstract PageWrapper getPage(Context context, PageUri pageUri);

	public abstract void goPageForResult(PageUri pageUri, ICallBackListener callBackListener);

	public void loginEvent(MapScriptable param) {
	}

	public void logOutEvent(MapScriptable param) {
	}

	/**
	 * Answers an event registered with registerEvent: calls this component's public method
	 * methodName(Context, MapScriptable) and returns its result. A missing method or one that
	 * throws is logged and gives null.
	 */
	protected MapScriptable receiveEvent(Context context, String methodName, MapScriptable param) {
		try {
			Method method = getClass().getMethod(methodName, Context.class, MapScriptable.class);
			Object result = method.invoke(this, context, param);
			return result instanceof MapScriptable ? (MapScriptable) result : null;
		} catch (NoSuchMethodException e) {
			Logger.e(TAG, getClass().getName() + " has no public method " + methodName + "(Context, MapScriptable)");
		} catch (InvocationTargetException e) {
			Logger.e(TAG, getClass().getName() + "." + methodName + " failed: " + e.getCause());
		} catch (IllegalAccessException e) {
			Logger.e(TAG, getClass().getName() + "." + methodName + " is not accessible");
		}
		return null;
	}

	public Context getContext() {
		return mContext;
	}

	public String getId() {
		return mId;
	}

	public ProtocolConstant.ENV_TYPE getEnvironment() {
		return mEnvironment;
	}

	void attach(Context context, String id, ProtocolConstant.ENV_TYPE environment) {
		mContext = context;
		mId = id;
		mEnvironment = environment;
	}
}
