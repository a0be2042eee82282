/*
 * Bootstraps an application container once per process and then routes pages, events and Activity
 * lifecycle notifications through it. init reads app/config.json, restores the persisted app
 * language, obtains component entries, builds a ProtocolManager with "cmp" (ComponentManager) and
 * "http" (H5AppManager) protocols, registers components by reflection, and sets up routes,
 * configuration and the event manager. Only then is configuration assigned, and many public
 * methods call checkConfiguration and throw before that point. Lifecycle callbacks post to the UI
 * handler and notify observer lists under the AppFactory.class lock. Language changes persist
 * "local_config", fire an event and may reset component data and relaunch the app. onDestroy
 * unregisters everything and drops the singleton.
 */
package com.nd.smartcan.appfactory;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.skin.Skin;
import com.nd.android.skin.listener.ILoaderListener;
import com.nd.android.smartcan.datacollection.DataCollection;
import com.nd.android.smartcan.datacollection.DataCollectionHandler;
import com.nd.smartcan.appfactory.Config.ConfigManager;
import com.nd.smartcan.appfactory.Config.DynamicSkinConfig;
import com.nd.smartcan.appfactory.Config.IConfigManager;
import com.nd.smartcan.appfactory.Receiver.HomeBtnReceiver;
import com.nd.smartcan.appfactory.businessInterface.IActivityLifeCycle;
import com.nd.smartcan.appfactory.businessInterface.IComponentEntryInterface;
import com.nd.smartcan.appfactory.businessInterface.IContainInterface;
import com.nd.smartcan.appfactory.businessInterface.IGetAsertsStrategy;
import com.nd.smartcan.appfactory.businessInterface.IRunnableWithContext;
import com.nd.smartcan.appfactory.businessInterface.IWebViewMenuItem;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ComponentEntry;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.dataProvider.DataCenterImp;
import com.nd.smartcan.appfactory.dataProvider.outInterface.IDataCenter;
import com.nd.smartcan.appfactory.defaultfactorybusiness.IPerformSave;
import com.nd.smartcan.appfactory.defaultfactorybusiness.PerformanceEventSave;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.script.common.JsBridgeManager;
import com.nd.smartcan.appfactory.script.webkit.H5AppManager;
import com.nd.smartcan.appfactory.utils.ConfigUtils;
import com.nd.smartcan.appfactory.utils.ConfigUtils.LANGUAGE_TYPE;
import com.nd.smartcan.appfactory.utils.DefaultConfigurationFactory;
import com.nd.smartcan.appfactory.utils.IComponentParser;
import com.nd.smartcan.appfactory.utils.JsonComponentParserImp;
import com.nd.smartcan.appfactory.utils.JsonFileUtils;
import com.nd.smartcan.appfactory.utils.ProtocolUtils;
import com.nd.smartcan.appfactory.vm.IResourceProtocol;
import com.nd.smartcan.appfactory.vm.InitialTaskManager;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.appfactory.vm.ProtocolManager;
import com.nd.smartcan.appfactory.vm.RouteBean;
import com.nd.smartcan.appfactory.vm.event.AppFactoryEventManger;
import com.nd.smartcan.commons.util.language.ReflectHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.core.restful.ClientResourceOption;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.frame.event.IComponentContext;
import com.nd.smartcan.frame.event.IEventCenterManager;
import com.nd.smartcan.frame.js.IJsModule;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppFactory{
	/**
	 * Volatile so the double-checked locking in instance() never hands out a partly constructed
	 * object.
	 */
	private static volatile AppFactory mManager;
	/**
	 * Non-null means initialized: isInited and checkConfiguration test it. It is assigned only
	 * after build finishes, so guarded public methods still throw while build is running.
	 */
	private volatile AppFactoryConfig configuration;
	/**
	 * Holds protocols by key; the "cmp" entry is cast to ComponentManager throughout this class
	 * without a type check.
	 */
	private ProtocolManager mProtocolManager; 
	private String country = null;
	private String lang = null;
	/**
	 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in afterBuild and unregistered in onDestroy, both
	 * against configuration.context.
	 */
	private HomeBtnReceiver receiver = new HomeBtnReceiver();
	private DataCenterImp dataCenterImp = new DataCenterImp();
	private PerformanceEventSave mPerformanceEventSave = null;
	private IGetAsertsStrategy mIGetAsertsStrategy;
	/**
	 * Tasks that callTask runs when the splash Activity calls it; guarded by the AppFactory.class
	 * lock.
	 */
	private ArrayList<IRunnableWithContext> mTask;
	/**
	 * Observers notified for every Activity, whereas the container list below is notified only for
	 * activities that implement IContainInterface.
	 */
	private ArrayList<IActivityLifeCycle> mCommonActivityObserverList;
	private ArrayList<IActivityLifeCycle> mContainerActivityObserverList;
	/**
	 * Either the list passed to init (stored as given, not copied) or the list parsed in
	 * initializeResource; resetConfig may replace it after a language change.
	 */
	private List<ComponentEntry> componentEntries;
	private Executor mDefaultTaskExecutor;
    private IComponentEntryInterface componentEntryInterface;
	/**
	 * Parameter keys and name of the event that sendLanguageChangeEvent fires;
	 * DEFAULT_APP_LANGUAGE is the value stored when no language has been chosen.
	 */
	private static final String PARAM_OLD_APP_LANGUAGE = "old_app_language";
	private static final String PARAM_NEW_APP_LANGUAGE = "new_app_language";
	private static final String EVENT_APP_LANGUAGE_CHANGED = "event_app_language_changed";
	public static final String DEFAULT_APP_LANGUAGE = "default";
	
	/**
	 * Current app language key as set by setAppLanguageType; getAppLanguageType reports "default"
	 * while it is empty.
	 */
	private String mAppLanguageType;
	@Deprecated
	private LANGUAGE_TYPE mLanguageType;

	
	/**
	 * 登录用户的id
	 */
	private long mUid = -1;
	/**
	 * 配置文件中的json对象
	 */
	private JSONObject configJsonObject;
	/**
	 * Weak, so this singleton does not keep a finished Activity alive; replaced on every
	 * onActivityCreated.
	 */
	private WeakReference<Activity> mCurrentContext;
	/**
	 * Route table from routes.json that goPage applies to URLs before resolving the protocol.
	 */
	private Map<String, RouteBean> mRouteMap;
	/**
	 * Value of "env" in config.json read with optInt, so 0 when the key is missing or not numeric.
	 */
	private int mCurrentEnv = 0;
	private static final String TAG = "Appfactory";
	private static final String LOG_INIT_CONFIG = "Initialize Appfactory with configuration-------------------begin----------";
	private static final String LOG_INIT_CONFIG_END = "Initialize Appfactory with configuration-------------------end----------";
	
	private static final String ERROR_INIT_CONFIG_WITH_NULL = "appfactory configuration can not be initialized with null";
	private static final String WARNING_RE_INIT_CONFIG = "Try to initialize Appfactory which had already been initialized before. To re-init Appfactory with new configuration call Appfactory.onDestroy() at first.";
	private static final String ERROR_NOT_INIT = "Appfactory must be init with configuration before using";
	
	/**
	 * Created in build; it receives a second dispatch of every event that the triggerEvent methods
	 * send.
	 */
	private AppFactoryEventManger mAppFactoryEventManger;
	/**
	 * Only creates the object; init must still be called before most methods work.
	 */
	public static AppFactory instance() {
		if(mManager == null) {
			synchronized (AppFactory.class) {
				if(mManager == null) {
					mManager = new AppFactory();
				}
			}
		}
		return mManager;
	}
	/**
	 * 销毁AppFactory实例
	 */
	public void onDestroy() {
		LogHandler.w(TAG, "AppFactory  onDestroy 方法被调用--------------------------------");
		// Everything runs under the class lock that init also takes. If any step throws (for
		// example when configuration is already null), the remaining clean-up after it is skipped
		// and only the message is logged, but mManager is still cleared below.
		synchronized (AppFactory.class) {
			
			try {
				if (mProtocolManager != null) {
					mProtocolManager.onDestroy();
				}
				
				
				// The receiver and the lifecycle callbacks are removed from the same context they
				// were registered with in afterBuild and initializeAppFac.
				configuration.context.unregisterReceiver(receiver);
				((Application) configuration.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
				mActivityLifecycleCallbacks = null;
				
				receiver = null;
				mProtocolManager = null;
				configuration = null;
				configJsonObject = null;
				country = null;
				lang = null;
				
				// Clearing this also empties the caller's list passed to init, because it is the
				// same object.
				if(componentEntries !=null) {
					componentEntries.clear();
				}
				componentEntries = null;
				mIGetAsertsStrategy = null;
				
				//配置文件
				if(configManager != null) {
					configManager.onDestroy();
				}
				configManager = null;
				
				if(dataCenterImp != null) {
					dataCenterImp.onDestroy();
					dataCenterImp = null;
				}
				if(mPerformanceEventSave != null) {
					mPerformanceEventSave.onDestroy();
				}
				if(mCurrentContext != null) {
					mCurrentContext.clear();
				}
				mCurrentContext = null;
				
				if(mContainerActivityObserverList != null) {
					mContainerActivityObserverList.clear();
				}
				mContainerActivityObserverList = null;
				if(mCommonActivityObserverList != null){
					mCommonActivityObserverList.clear();
				}
				mCommonActivityObserverList = null;
				
				// The reference is only dropped; getExecutor builds a new executor on its next
				// call.
				if(mDefaultTaskExecutor != null) {
					mDefaultTaskExecutor = null;
				}
				if(mTask != null) {
					mTask.clear();
					mTask = null;
				}
				
				if(mRouteMap != null) {
					mRouteMap.clear();
					mRouteMap = null;
				}
				
				
			} catch (Exception e) {
				LogHandler.w(TAG,"onDestroy error "+e.getMessage());
			}
			// The next instance() makes a new AppFactory, whose receiver, callbacks and lists init registers again.
			mManager = null;
		}
	}
	
	/**
	 * Lifecycle notifications are posted to this handler, so observer callbacks run on its thread.
	 */
	public Handler getUiHandler() {
		checkConfiguration();
		return configuration.mHandler;
	}
	/**
	 * Besides the aliases the existing note names, "online" also maps to "http", where
	 * initializeProtocol registered H5AppManager; any other key such as "cmp" is looked up as
	 * given.
	 */
	public IResourceProtocol getProtocol(String key) {
		checkConfiguration();
		
		//http,https,local等协议都是返回http类型
		if("https".equals(key) || "local".equals(key) || "online".equals(key)) {
			key = "http";
		}
		return mProtocolManager.getProtocol(key);
	}
	/**
	 * Uses the enum's toString with no aliasing, so only constants whose text equals a registered
	 * key resolve; a null key returns null.
	 */
	public IResourceProtocol getProtocol(ProtocolConstant.TYPE_PROTOCOL key) {
		checkConfiguration();
		IResourceProtocol pro = null;
		if(key != null) {
			String keyStr = key.toString();
			pro = mProtocolManager.getProtocol(keyStr);
		}
		return pro;
	}
	/**
	 * An empty key returns null without a lookup; otherwise the "cmp" protocol is consulted only
	 * if it really is a ComponentManager.
	 */
	public ComponentBase getComponent(String key) {
		ComponentBase anyComponent = null;
		checkConfiguration();
		if (!TextUtils.isEmpty(key)) {
			IResourceProtocol pro = mProtocolManager.getProtocol("cmp");
			if (pro != null && pro instanceof ComponentManager) {
				ComponentManager man = (ComponentManager) pro;
				anyComponent = man.getComponent(key);
			}
		}
		
		return anyComponent;
	}
	
	/**
	 * Passes the module straight to JsBridgeManager without the null and blank-name checks that
	 * injectJsModule makes first.
	 */
	public void registerScriptMethod(IJsModule jsModule) {
		JsBridgeManager.getInstance().registerJsBridge(jsModule);
	}
	
	/**
	 * 注册webView的菜单
	 * @param menuItem
	 */
	public void registerWebViewMenu(IWebViewMenuItem menuItem) {
		// A null item is ignored silently, while a non-null item with a blank id throws
		// IllegalStateException.
		if(menuItem != null) {
			String menuId = menuItem.getMenuId();
			//如果菜单id 返回的是null，直接抛出异常，提醒注册者
			if(menuId == null ||menuId.trim().length() == 0) {
				throw new IllegalStateException("注册的菜单id不能为空");
			}
			
			JsBridgeManager.getInstance().registerMenu(menuItem);
		}
	}
	
	/**
	 * 取消注册webView的菜单
	 */
	public void unRegisterWebViewMenu(String who,String menuId) {
		// Only menuId is checked; who is passed through unchanged, even when null.
		if(menuId == null || menuId.trim().length() == 0) {
			throw new IllegalStateException("取消注册的菜单id不能为空");
		}
		
		Logger.w(TAG, "取消js的注册菜单who "+ who+ " menuId是"+menuId);
		
		JsBridgeManager.getInstance().unRegisterMenu(who,menuId);
	}
	/**
	 * The three lists exist from construction until onDestroy sets them to null; the register and
	 * unregister methods check for that null.
	 */
	private AppFactory() {
		mTask = new ArrayList<IRunnableWithContext>();
		mCommonActivityObserverList = new ArrayList<IActivityLifeCycle>();
		mContainerActivityObserverList = new ArrayList<IActivityLifeCycle>();
	}
	
	public long getUid() {
		return mUid;
	}
    /*
     * 登陆成功之后，如果uid改变就重新加载皮肤
     */
    public void afterLogin(long uid, ILoaderListener loaderListener) {
        // mUid starts at -1, so the first login with any other uid reloads the skin. Example: uid
        // 42 after startup changes mUid from -1 and calls Skin.changeSkin; calling again with 42
        // only calls onSuccess, so loaderListener must not be null on that path.
        // getApplicationContext requires init.
        if (mUid != uid) {
            mUid = uid;
            Context context = getApplicationContext();
            Skin.changeSkin(context, new DynamicSkinConfig(context).getCustomSkinPath(context), loaderListener);
        } else {
            loaderListener.onSuccess();
        }
    }
    /**
	 * 注册事件
	 */
	public void registerEvent(Context context, String event,String componentId, String responseMethodName) {
		// Registration is delegated to the "cmp" ComponentManager; the same registry receives
		// events from the triggerEvent methods.
		checkConfiguration();
		((ComponentManager)mProtocolManager.getProtocol("cmp")).registerEvent(context,event,componentId,responseMethodName);
	}
	/**
	 * 
	 * @param context
	 * @param event
	 * @param componentId
	 * @param responseMethodName
	 * @param isSyn 是否同步事件
	 */
	public void registerEvent(Context context, String event,String componentId, String responseMethodName, boolean isSyn) {
		// Same as the overload above, with isSyn passed through to mark the handler as
		// synchronous.
		checkConfiguration();
		((ComponentManager)mProtocolManager.getProtocol("cmp")).registerEvent(context,event,componentId,responseMethodName, isSyn);
	}
	
	/**
	 * 触发事件
	 * @param eventName 触发的事件
	 * @param param 触发事件附带的数据
	 */
	public void triggerEvent(Context context,String eventName, MapScriptable param){
		// Each event is dispatched twice: first to handlers registered on the ComponentManager,
		// then to AppFactoryEventManger with a Cmp-type component context and the
		// ComponentManager's event center manager.
		checkConfiguration();	
		((ComponentManager)mProtocolManager.getProtocol("cmp")).triggerEvent(context,eventName,param);
		
		IComponentContext componentContext = AppFactoryEventManger.createComponentContext(context, IComponentContext.ComponentType.Cmp, null);
		IEventCenterManager nativeEventCenterManager = ((ComponentManager)mProtocolManager.getProtocol("cmp")).getEventCenterManager();
		mAppFactoryEventManger.triggerEvent(componentContext, eventName, param, nativeEventCenterManager); 
	}

	/*
	 * 异步触发事件
	 */
	public void triggerEventAsync(Context context,String eventName, MapScriptable param){
		// Only the first dispatch is asynchronous; the AppFactoryEventManger call is the same
		// synchronous triggerEvent used by the other two methods.
		checkConfiguration();
		((ComponentManager)mProtocolManager.getProtocol("cmp")).triggerEventAsync(context,eventName,param);
		IComponentContext componentContext = AppFactoryEventManger.createComponentContext(context, IComponentContext.ComponentType.Cmp, null);
		IEventCenterManager nativeEventCenterManager = ((ComponentManager)mProtocolManager.getProtocol("cmp")).getEventCenterManager();
		mAppFactoryEventManger.triggerEvent(componentContext, eventName, param, nativeEventCenterManager);
		
	}

	/**
	 * 同步触发事件
	 */
	public MapScriptable[] triggerEventSync(Context context,String eventName, MapScriptable param){
		// The returned array comes only from the ComponentManager dispatch; the
		// AppFactoryEventManger dispatch adds nothing to it.
		checkConfiguration();
		MapScriptable[] returnData = ((ComponentManager)mProtocolManager.getProtocol("cmp")).triggerEventSync(context,eventName,param);
		IComponentContext componentContext = AppFactoryEventManger.createComponentContext(context, IComponentContext.ComponentType.Cmp, null);
		IEventCenterManager nativeEventCenterManager = ((ComponentManager)mProtocolManager.getProtocol("cmp")).getEventCenterManager();
		mAppFactoryEventManger.triggerEvent(componentContext, eventName, param, nativeEventCenterManager);

		return returnData;
	}
	
	/*
	 * 是否存协议
	 */
	public boolean existProtocol(String protocol) {
		// No aliasing here, unlike getProtocol(String), so "https" is checked literally.
		checkConfiguration();
		return mProtocolManager.existProtocol(protocol);
	}
	
	/**
	 * 是否已经初始化
	 * @return
	 */
	public boolean isInited() {
		
		// Locked so the answer agrees with an init or onDestroy running on another thread.
		synchronized (AppFactory.class) {
			return configuration != null;
		}
		
	}
	
	/**
	 * 页面跳转的入口
	 * @param context 启动界面的context
	 * @param url 启动的页面
	 */
	public void goPage(Context context, String url) {
		// The URL is mapped through mRouteMap first, and an invalid result returns silently. When
		// the caller is an Activity hosted in an IContainInterface parent that has a tab for the
		// raw url (not the routed one), the tab is switched instead; otherwise the page's
		// protocol, with getProtocol's aliasing, opens it.
		checkConfiguration();
		PageUri pageUri = ProtocolUtils.goPageRoute(url, mRouteMap);
		if (isValidPageUrl(pageUri)) {
			if (context != null && context instanceof Activity) {
				Activity parent = ((Activity) context).getParent();
				if (parent != null && parent instanceof IContainInterface) {
					IContainInterface container = (IContainInterface) parent;
					if (container.hasTabPage(url)) {
						
						container.goTabPage(url);
						return;
					}
				}
			}
			getProtocol(pageUri.getProtocol()).goPage(context, pageUri);
		}
	}
	
	/**
	 * 获取一个页面
	 * @param pageUri 页面地址
	 * @return 页面无效时返回null
	 */
	public PageWrapper getPage(Context context,PageUri pageUri){
		
		// Unlike goPage, an invalid address is logged and reported to the caller as null.
		checkConfiguration();
		
		//如果url本身是无效的，或者 是组件协议时，获取组件无效，直接返回null,避免抛出异常
		if (!isValidPageUrl(pageUri)) {    
			Logger.e(TAG, "当前url 协议无效或者为空，请检查 " + pageUri.getPageUrl());
			return null;
		}
		
		return getProtocol(pageUri.getProtocol()).getPage(context,pageUri);
	}
	
	/**
	 * 去页面，页面回调
	 * @param pageUri
	 * @param callBackListener
	 */
	public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
		// Rejects invalid addresses and any protocol other than "cmp", logging in both cases and
		// never invoking the listener.
		checkConfiguration();
		
		if (!isValidPageUrl(pageUri)) {
			Logger.e(TAG, "当前url 协议无效或者为空，请检查 " + pageUri.getPageUrl());
			return;
		}
		//目前只有原生组件才有返回值
		if(!"cmp".equals(pageUri.getProtocol())) {
			Logger.e(TAG, "goPageForResult() 方法目前只支持原生组件 " + pageUri.getPageUrl());
			return;
		}
		
		getProtocol("cmp").goPageForResult(pageUri,callBackListener);
	}
	
	/**
	 * Throws IllegalStateException before init and after onDestroy.
	 */
	public Context getApplicationContext() {
		checkConfiguration();
		return this.configuration.context;
	}
	
	public AppFactoryEventManger getAppFactoryEventManger(){
		return mAppFactoryEventManger;
	}

	/**
	 * 获取sd卡上保存文件的根目录(包名作为区分)
	 * @param context
	 * @return
	 */
	public String getAppRootSdCardDir(Context context) {
		// Builds "<SD path>/<package name>" and creates it when absent. Example: SD path
		// "/storage/emulated/0" and package "com.example.app" give
		// "/storage/emulated/0/com.example.app". Returns null for a null context, an unavailable
		// SD card or a failed mkdirs; needs no init.
		String saveRootPath = null;
		if (context == null) {
			Logger.w(TAG, "getAppRootSdCardDir context 参数是空");
			return saveRootPath;
		}

		File absolutePath = FileUtils.getSDPath();

		if (absolutePath == null) {
			Logger.w(TAG, "getAppRootSdCardDir sd卡不可用");
			return saveRootPath;
		}

		String packageName = context.getPackageName();
		String resultPath = absolutePath.getPath() + File.separator + packageName;
		File file = new File(resultPath);
		if (false == file.exists()) {
			boolean result = file.mkdirs();
			if (result == false) {
				Logger.w(TAG, "getAppRootSdCardDir sd卡创建文件夹失败,要创建的路径是 " + resultPath);
				return saveRootPath;
			}
		}

		saveRootPath = file.getPath();

		return saveRootPath;
	}

	/**
	 * 获取组件的私有目录，可以写入本地文件
	 **/
	public String getDataDir(String who) {
		// A null or blank owner returns null; otherwise the path is resolved from the application
		// context, which requires init.
		if (who == null || who.trim().length() == 0) {
			return null;
		} else {
			return ProtocolUtils.getDataDir(getApplicationContext(), who);
		}
	}
    /**
     * 获取公共的私有目录，可以写入本地文件
     * @return
     */
    public String getPublicDataDir() {
        // Uses the owner key "public" with the same lookup as getDataDir.
        return ProtocolUtils.getDataDir(getApplicationContext(), "public");
    }
	
	/**
	 * 完成AppFactory的全部初始化，一次性初始化
	 * @param wantConfiguration
	 * @param componentEntries 组件信息
	 */
	public void init(AppFactoryConfig wantConfiguration, List<ComponentEntry> componentEntries) {
		// The lock serializes init against onDestroy and the other locked methods. An empty list
		// throws before any state changes; a non-empty list is stored before initializeAppFac
		// checks whether init already happened, so a repeated call still replaces
		// componentEntries.
		synchronized (AppFactory.class) {
			if(componentEntries == null || componentEntries.isEmpty()) {
				throw new IllegalArgumentException("第二个参数不能为空");
			}
			this.componentEntries = componentEntries;
			initializeAppFac(wantConfiguration);
		}
	}
	/**
	 * 完成AppFactory的全部初始化，一次性初始化
	 * @param wantConfiguration
	 */
	@Deprecated
	public void init(AppFactoryConfig wantConfiguration) {
		// Leaves componentEntries as it is, so when it is null initializeResource parses the
		// entries from build.json and announce.json.
		synchronized (AppFactory.class) {
			initializeAppFac(wantConfiguration);
		}
	}
	
	/**
	 * 获取环境变量config.json 中的配置，例如 appfactory 需要的 env 和 stage 数据
	 * @param key
	 * @return 返回string 的形式
	 */
	public final String getEnvironment(String key) {
		// Returns null for an empty key or when config.json was not loaded; a missing key gives
		// org.json's optString default, the empty string.
		return (!TextUtils.isEmpty(key) && configJsonObject != null) ? configJsonObject.optString(key)
				: null;
	}
	

	/**
	 * 获取环境变量config.json 中的配置，例如 appfactory 需要的 env 和 stage 数据
	 * @param key
	 * @return 返回string 的形式，如果key没有数据，返回defaultValue
	 */
	public final String getEnvironment(String key, String defaultValue) {
		// Returns defaultValue both when the key is missing and when config.json was not loaded.
		return (!TextUtils.isEmpty(key) && configJsonObject != null) ? configJsonObject.optString(key,
				defaultValue) : defaultValue;
	}
	
	//供平台内部使用的
	private ConfigManager configManager;
	
	/**
	 * 配置类，一些产品的相关配置都从这里获取。
	 * @return
	 */
	public final IConfigManager getConfigManager() {
		// Null before init and after onDestroy.
		return configManager;
	}
	
	/**
	 * 获取系统当前配置的语言
	 * @return 如：zh、en
	 */
	public String getLang() {
		// Captured from Locale.getDefault() at the end of build and not refreshed later; country
		// below works the same way.
		return lang;
	}
	
	/**
	 * 获取系统当前国家
	 * @return 如：CN、US
	 */
	public String getCountry() {
		return country;
	}
	
	public IGetAsertsStrategy getIGetAsertsStrategy() {
		return mIGetAsertsStrategy;
	}
	
	/**
	 * 设置读取asserts文件的位置，传入的接口返回当前的语言配置
	 * 
	 * @param who
	 *            设置的来源
	 * @param getAsertsStrategy
	 * @return
	 */
	public boolean setIgetAsertsStrategy(String who,IGetAsertsStrategy getAsertsStrategy) {
		// The new strategy replaces the current one only when ConfigUtils.checkIGetAsertsStrategy
		// accepts the pair; the returned flag reports that, and setAppLanguage uses it to decide
		// whether to update resources.
		Logger.d(TAG, who+" 触发了设置读取assets文件夹策略");
		boolean check = ConfigUtils.checkIGetAsertsStrategy(mIGetAsertsStrategy,getAsertsStrategy);
		if(check) {
			mIGetAsertsStrategy = getAsertsStrategy;
		}
		
		return check;
	}
	
	/**
	 * Public entry for a user-driven change: the non-init path that persists, fires the change
	 * event and may relaunch.
	 */
	public boolean setAppLanguageType(Context context, String type) {
		return setAppLanguageType(context, type, false);
	}

	public String getAppLanguageType() {
		// An empty or never-set value reads as DEFAULT_APP_LANGUAGE.
		return TextUtils.isEmpty(mAppLanguageType) ? DEFAULT_APP_LANGUAGE : mAppLanguageType;
	}

	public JSONObject getAppSupportedLanguages() {
		// The "i18n" object of config.json, whose keys are the language codes that the language
		// code here treats as supported.
		return (configJsonObject != null) ? configJsonObject.optJSONObject("i18n") : null;
	}
	
	/**
	 * 获取应用级别的数据中心
	 * @return
	 */
	public IDataCenter getDataCenter() {
		// Null after onDestroy.
		return dataCenterImp;
	}
	
	public IPerformSave getPerformSave(){
		return mPerformanceEventSave;
	}
	
	/**
	 * Accepted only when who is "ContainerApplication" and no interface is set yet, so the first
	 * accepted caller wins; resetConfig uses it to reload entries for a new language.
	 */
	public void setComponentEntryInterface(String who,IComponentEntryInterface componentEntryInterface) {
		Logger.d(TAG, who+" 调用了 setComponentEntryInterface");
		if("ContainerApplication".equals(who)) {
			if(this.componentEntryInterface == null) {
				this.componentEntryInterface = componentEntryInterface;
			}
		}
	}
	
	public void injectJsModule(IJsModule jsModule) {
		if(jsModule == null) {
			Logger.w(TAG, "注入的jsModule发现是null 不能注入" );
			return ;
		}
		
		String name = jsModule.getEntryName();
		// Null modules and blank entry names are dropped with a warning (registerScriptMethod's
		// registry, WebViewJsManager, drops them too).
		if(name == null || name.trim().length() == 0) {
			Logger.w(TAG, "注入的jsModule发现是name 是空，不能注入" );
			return ;
		}
		JsBridgeManager.getInstance().registerJsBridge(jsModule);
	}
	
	/**
	 * 申请载入组件的同步信号量
	 * @return 申请到的信号量id
	 */
	public int acquireInitialTaskSep(String who) {
		// initSkin acquires one of these before initializeAppFac calls startCountdown, so skin
		// loading takes part in the initial-task count.
		return mInitialTaskManager.acquire(who);
	}
	
	/**
	 * 释放组件的信号量
	 */
	public void releaseInitailTaskSep(final int id) {
		mInitialTaskManager.release(id);
	}
	
	public void startInitialTaskCountdown() {
		mInitialTaskManager.startCountdown();
	}
	
	public void setInitialTaskListener(InitialTaskManager.IInitailTaskListener listener) {
		mInitialTaskManager.setInitialTaskListener(listener);
	}
	
	/**
	 * Reflects the most recently created Activity only, not the one most recently resumed; null
	 * when none or when it was collected.
	 */
	public Context getCurrentActivityContext() {
		checkConfiguration();
		return mCurrentContext != null ? mCurrentContext.get() : null;
	}
	
	/**
	 * 注册Activity生命周期的观察者，观察app中的所有Activity
	 * @param observer 想注册的生命周期
	 * @return
	 */
	public boolean registerLifeCycleObserver(IActivityLifeCycle observer ) {
		// A null observer returns false and a blank name throws. ArrayList allows duplicates, so
		// registering the same observer twice means it is notified twice. False is also returned
		// once onDestroy has nulled the list.
		checkConfiguration();
		
		boolean isSucess = false;
		
		if(observer == null){
			return isSucess;
		}
		if(observer.getName() == null || observer.getName().trim().length() == 0) {
			throw new IllegalStateException("registerLifeCycleObserver 注册的观察者中getName不能为空");
		}
		
		synchronized (AppFactory.class) {
			
			if(mCommonActivityObserverList != null) {
				mCommonActivityObserverList.add(observer);
				
				Logger.w(TAG, "registerLifeCycleObserver---------"+((observer == null)?"": observer.getName()));
				
				isSucess = true;
			}
		}
		
		return isSucess;
	}
	
	/**
	 * 注册Activity生命周期的观察者
	 * @param observer 想注册的生命周期
	 * @param onlyContainer true 只观察容器中的  false 观察app中的所有Activity 
	 * @return
	 */
	public boolean registerLifeCycleObserver(IActivityLifeCycle observer,boolean onlyContainer ) {
		// With onlyContainer true the observer goes to the container list and hears only
		// activities implementing IContainInterface; otherwise it behaves like the single-argument
		// overload.
		checkConfiguration();
		
		boolean isSucess = false;
		
		if(observer != null){
			if(observer.getName() == null || observer.getName().trim().length() == 0) {
				throw new IllegalStateException("registerLifeCycleObserver 注册的观察者中getName不能为空");
			}
		}else{
			return isSucess;
		}
		
		synchronized (AppFactory.class) {
			if(onlyContainer){
				if(mContainerActivityObserverList != null) {
					mContainerActivityObserverList.add(observer);
					
					Logger.w(TAG, "registerLifeCycleObserver---------"+((observer == null)?"": observer.getName())+"---"+onlyContainer);
					isSucess = true;
				}
			
			}else{
				if(mCommonActivityObserverList != null) {
					mCommonActivityObserverList.add(observer);
					Logger.w(TAG, "registerLifeCycleObserver---------"+((observer == null)?"": observer.getName())+"---"+onlyContainer);
					isSucess = true;
				}
			
			}
		}
		
		return isSucess;
	}
	
	/**
	 * 取消注册Activity生命周期的观察者
	 * @param observer 想取消注册的生命周期
	 * @return
	 */
	public boolean unRegisterLifeCycleObserver(IActivityLifeCycle observer ) {
		// Removes from both lists. ArrayList.remove drops only the first match, so a
		// twice-registered observer needs two calls. The result is true whenever either list still
		// exists, whether or not the observer was present. No init check is made.
		boolean isSucess = false;
		
		if(observer == null){
			return isSucess;
		}
		
		synchronized (AppFactory.class) {
			if(mContainerActivityObserverList != null) {
				mContainerActivityObserverList.remove(observer);
				Logger.w(TAG, "unRegisterLifeCycleObserver---------"+((observer == null)?"": observer.getName()));
				isSucess = true;
			}
			
			if(mCommonActivityObserverList != null) {
				mCommonActivityObserverList.remove(observer);
				Logger.w(TAG, "unRegisterLifeCycleObserver---------"+((observer == null)?"": observer.getName()));
				isSucess = true;
			}
		}
		
		return isSucess;
	}
	
	/**
	 * 获取执行异步任务的执行器
	 * @return
	 */
	public Executor getExecutor() {
		// Created lazily with double-checked locking. This executor is separate from
		// configuration.mTaskExecutor, which callTask uses.
		if(this.mDefaultTaskExecutor != null) {
			return mDefaultTaskExecutor;
		}
		
		synchronized (AppFactory.class) {
			
			if(this.mDefaultTaskExecutor == null) {
				this.mDefaultTaskExecutor = DefaultConfigurationFactory.createExecutor(5,3,AppFactoryConfig.Builder.DEFAULT_TASK_PROCESSING_TYPE);
			}
			
			return mDefaultTaskExecutor;
		}
		
	}
	
	/**
	 * 注册主进程启动后要执行的任务
	 * @param runnable
	 */
	public void registerTaskAfterMainProcessLaunch(IRunnableWithContext runnable) {
		// Null tasks are ignored; the lock matches the copy that callTask takes.
		if(runnable != null) {
			synchronized (AppFactory.class) {
				mTask.add(runnable);
			}
		}
	}
	
	public void unRegisterTaskAfterMainProcessLaunch(IRunnableWithContext runnable) {
		if(runnable != null) {
			synchronized (AppFactory.class) {
				mTask.remove(runnable);
			}
		}
	}
	
	/**
	 * Runs only for an Activity whose class name contains "SplashActivity". Each task gets the
	 * application context on configuration.mTaskExecutor, and the caller blocks until every task
	 * has finished. Example: three tasks create a latch of 3, and await returns after the third
	 * countDown; the total elapsed time is then reported through DataCollection.
	 */
	public void callTask(final Context context) {
		
		/**
		 * 如果任务队列 为空 或者 传进来的context为空，或者多种情况，直接返回
		 */
		if(mTask == null 
				|| context == null 
				|| !(context instanceof Activity)
				|| !(context.getClass().getName().contains("SplashActivity"))) {
			return ;
		}
		
		// The list is copied under the lock, and the tasks run and are waited for outside it, so a
		// task that locks AppFactory.class on an executor thread (registering tasks or observers, for
		// example) does not wait for callTask while callTask waits for it.
		final List<IRunnableWithContext> tasks;
		synchronized (AppFactory.class) {
			tasks = new ArrayList<IRunnableWithContext>(mTask);
		}
		
		int size = tasks.size();
		
		if(size > 0) {
			
			long beginTimemillsLong = System.currentTimeMillis();
			
			CountDownLatch countDownLatch = new CountDownLatch(size);
			final Context appContext = context.getApplicationContext();
			for(int i = 0;i<size;i++) {
				final IRunnableWithContext runTask = tasks.get(i);
				configuration.mTaskExecutor.execute( new Runnable() { 
					@Override
					public void run() {
						try {
							long begin = System.currentTimeMillis();
							runTask.call(appContext);
							Logger.i(TAG, "callTask "+runTask.getClass().getName()+" 调用耗时 "+(System.currentTimeMillis() - begin));
						} catch(Exception e) {
							Logger.w(TAG, " callTask 调用异常"+runTask.getClass().getName()+"-------------------"+e.getMessage());
						}
						// Placed after the catch so a task that throws an Exception still counts
						// down and the caller is not left waiting.
						countDownLatch.countDown();
					}
				});
				
			}
			
			try {
				// An interrupt ends the wait early; the timing below is still logged and reported.
				countDownLatch.await();
			} catch (InterruptedException e) {
				Logger.w(TAG, " callTask countDownLatch.await() -------------------"+e.getMessage());
			}
			
			
			long endTimemillsLong = System.currentTimeMillis() - beginTimemillsLong;
			
			Logger.i(TAG,"callTask  总的调用耗时 "+endTimemillsLong);
			DataCollection.stopMethodTracing(context, "appFactoryPerformance", "app_life_timebusiness_all_just_one",""+(endTimemillsLong));
			
		}
	}
	
	/**
	 * A null configuration throws. Build runs only on the first call; the code after the if/else
	 * runs on every call, so a repeated init applies the DNS setting again, starts another log
	 * thread and registers mActivityLifecycleCallbacks again.
	 */
	private void initializeAppFac(AppFactoryConfig wantConfiguration) {
		long beginTimeAll = System.currentTimeMillis();
		
		if(wantConfiguration == null) {
			throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
		}
		
		if (configuration == null) {
			//初始化皮肤包
			Log.i(TAG, LOG_INIT_CONFIG);
			// Starts skin loading on its own thread and takes an initial-task slot before
			// startCountdown at the step below.
			initSkin(wantConfiguration.context);
			
			// Registered under "appFactoryPerformance", the key that the stopMethodTracing calls
			// in build and here report to.
			mPerformanceEventSave = new PerformanceEventSave(wantConfiguration.context);
			DataCollectionHandler.addEventSave("appFactoryPerformance", mPerformanceEventSave);
			//初始化构造函数
			build(wantConfiguration);
			
			// Assigned only after build, so the guarded public methods work only from here on, and
			// afterBuild registers the receiver after the protocols are complete.
			configuration = wantConfiguration;
			
			mInitialTaskManager.startCountdown();
			long beginTimemills = System.currentTimeMillis();
			//初始化之后的处理
			afterBuild(wantConfiguration);
			long allTimemill = System.currentTimeMillis() - beginTimemills;
			
			DataCollection.stopMethodTracing(wantConfiguration.context, "appFactoryPerformance", "app_life_timeend_business_com_after_ini",""+(allTimemill));
			Log.d(TAG, LOG_INIT_CONFIG_END);
		} else {
			Log.w(TAG, WARNING_RE_INIT_CONFIG);
		}
		
		// Reads configJsonObject, so it relies on initializeCurrentEnv having run inside build.
		boolean isOpen = isOpenDns();
		LogHandler.i(TAG, "is open DNS "+isOpen);
		ClientResourceOption.enableNetworkConverter(isOpen);
		
		// The log level is set on a background thread; a failure is logged and does not stop init.
		new Thread(new Runnable() {
			@Override    
			public void run() {
				try{
					//设置log4j等级
					ProtocolUtils.setLogConfig(isProduct());
				} catch(Exception e) {
					Log.w(TAG, "1:设置log4j级别放到异步线程中-------------------------出现问题，不影响其它功能");
				}
			}
		}).start();
		
		((Application)wantConfiguration.context.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		
		DataCollection.stopMethodTracing(wantConfiguration.context, "appFactoryPerformance", "app_life_timeend_appfactory",""+(System.currentTimeMillis() - beginTimeAll));
		DataCollection.stopMethodTracing(wantConfiguration.context, "appFactoryPerformance", "app_life_timeend_maf",""+(AppContextUtils.getMafInitMilTime()));
	}
	
	/**
	 * env 是否为 8 或 9
	 * @return
	 */
	private boolean isEnvProduct() {
		// Compares the trimmed, lower-cased "env"; a missing key gives "" and so false.
		String env = getEnvironment("env");
		if(!TextUtils.isEmpty(env)) {
			env = env.toLowerCase().trim();
		}
		return ("8".equals(env)  || "9".equals(env));
	}
	
	/**
	 * 当前是否是AWS环境
	 * @return
	 */
	private boolean isAwsProduct() {
		// True only when the trimmed "env" is exactly "10".
		String env = getEnvironment("env");
		if(!TextUtils.isEmpty(env)) {
			env = env.toLowerCase().trim();
		}
		return ("10".equals(env) );
	}
	
	/**
	 * 当前是否是release阶段
	 * @return
	 */
	private boolean isProduct() {
		// True only for stage "release" after trimming and lower-casing, e.g. " Release " matches.
		String stage = getEnvironment("stage");
		if(!TextUtils.isEmpty(stage)) {
			stage = stage.toLowerCase().trim();
		}
		return "release".equals(stage);
	}
	/**
	 * 是否开启DNS
	 * @return
	 */
	private boolean isOpenDns() {
		// env "10" enables DNS whatever the stage. Otherwise it needs stage "release" and env "8",
		// "9" or "5". Example: stage "RELEASE" with env "5" gives true; stage "debug" with env "8"
		// gives false; a missing config.json gives null values and false.
		String stage = getEnvironment("stage");
		String env = getEnvironment("env");
		
		if(isAwsProduct()) {
			return true;
		}
		
		if(!TextUtils.isEmpty(stage)) {
			stage = stage.toLowerCase().trim();
		}
		
		boolean isOpenDns = false;
		if(!TextUtils.isEmpty(env)) {
			env = env.toLowerCase().trim();
		}
		
		if(  !isOpenDns
				&& "release".equals(stage) 
				&& ("8".equals(env)  || "9".equals(env) || ("5".equals(env)))
				) {
			isOpenDns = true;
		}
		
		return isOpenDns;
	}
	
	/**
	 * Throws IllegalStateException with ERROR_NOT_INIT while configuration is null.
	 */
	private void checkConfiguration() {
		if (this.configuration == null) {
			throw new IllegalStateException(ERROR_NOT_INIT);
		}
	}
	/**
	 * 判断url 是否合法
	 * @param pageUri
	 * @return
	 */
	public boolean isValidPageUrl(PageUri pageUri) {
		// Null returns false before the init check. http, https, online and local pass. A "cmp"
		// address passes only when its plugin id is registered with the ComponentManager. Any
		// other protocol, a missing "cmp" protocol or an exception all end with false.
		if (pageUri == null) {
			return false;
		}
		boolean checkIsCmpCom = false;
		
		checkConfiguration();
		
		try{
			if (pageUri.isValid() == false) {
				Logger.e(TAG,"当前url 协议无效或者为空，请检查 " + pageUri.getPageUrl());
				return false;
			}

			//http 等页面直接返回true
			if (!"cmp".equals(pageUri.getProtocol())) {	
				if ("http".equals(pageUri.getProtocol()) 
						||
					"https".equals(pageUri.getProtocol()) 
						||
					"online".equals(pageUri.getProtocol())) 
				{
					return true;
				}
				if ("local".equals(pageUri.getProtocol())) {
					return true;
				}
			} else {
				// 如果没注册拦截不处理
				String comId = pageUri.getPlugin();
				if(mProtocolManager == null) {
					LogHandler.w(TAG, "mProtocolManager is  null");
					return  false;
				}
				IResourceProtocol pro = mProtocolManager.getProtocol("cmp");
				if (pro != null) {
					ComponentManager componentManager = (ComponentManager) pro;
					checkIsCmpCom = componentManager.haveRegister(comId);
					
					if(!checkIsCmpCom) {
						Logger.e(TAG, "当前url 中的组件 comId="+comId+"未注册，请检查 " + pageUri.getPageUrl());
					}
					
					return checkIsCmpCom;
				}
			}
			
		} catch(Exception e) {
			LogHandler.w(TAG, "isValidPageUrl error "+e.getMessage() );
		}
		 
		return checkIsCmpCom;
	}
	
	
	
	
	/**
	 * Each callback forwards to the matching private method that posts to the UI handler;
	 * onActivityCreated also records the Activity weakly, and saved-state events are ignored.
	 */
	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){
		@Override
	    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if(mCurrentContext != null) {
				mCurrentContext.clear();
			}
			mCurrentContext = new WeakReference<Activity>(activity);
			onCreated(activity);
		}

		@Override
	    public void onActivityStarted(Activity activity) {
			onStarted(activity);
		}

		@Override
	    public void onActivityResumed(Activity activity) {
			onResumed(activity);
		}

		@Override
	    public void onActivityPaused(Activity activity) {
			onPaused(activity);
		}

		@Override
	    public void onActivityStopped(Activity activity) {
			onStopped(activity);
		}

		@Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
	    public void onActivityDestroyed(Activity activity) {
			onDestroyed(activity);
		}
	};
	
	/**
	 * Order matters. Config.json is read first because the language step reads its "i18n" object.
	 * The protocols must exist before registerComponent fetches "cmp". The event manager must
	 * exist before any event can be triggered. initializeComponent receives both the entries and
	 * configJsonObject.
	 */
	private void build(AppFactoryConfig setConfiguration) {
		//读取config.json 中的环境配置
		initializeCurrentEnv(setConfiguration);
		initOrRecoverAppLanguage(setConfiguration.context);
		//初始化资源文件
		initializeResource(setConfiguration);
		//注册协议
		initializeProtocol(setConfiguration);
		//自己的包括容器注册的本地组件
		registerComponent();
		initializeEventManager(setConfiguration);
		//初始化配置接口
		initializeConfig(setConfiguration,componentEntries);
		long beginTimemills = System.currentTimeMillis();
		//初始化组件的方法
		initializeComponent();
		long allTimemill = System.currentTimeMillis() - beginTimemills;
		
		DataCollection.stopMethodTracing(setConfiguration.context, "appFactoryPerformance", "app_life_timeend_business_com",""+(allTimemill));
		//国家和语言
		country = Locale.getDefault().getCountry();
		lang = Locale.getDefault().getLanguage();
		LogHandler.i(TAG,"当前国家是 " + country + "当前语言环境是 " + lang);
	}
	
	/**
	 * The slot is acquired on the calling thread before the loader thread starts, and released on
	 * both success and failure, so it is given back whatever the outcome.
	 */
	private void initSkin(final Context context) {
		final int initialTaskSeqId = instance().acquireInitialTaskSep("AppFactory");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Skin.init(context, new DynamicSkinConfig(context), new ILoaderListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onSuccess() {
						instance().releaseInitailTaskSep(initialTaskSeqId);
					}
					
					@Override
					public void onFailed() {
						instance().releaseInitailTaskSep(initialTaskSeqId);
					}
				});
			}
		}).start();
		
	}
	
    private void initializeEventManager(AppFactoryConfig setConfiguration) {

        mAppFactoryEventManger = new AppFactoryEventManger(setConfiguration);

    }
	
	/**
	 * Reads "<asset root>app/config.json". A parse failure is only logged and leaves
	 * configJsonObject as it was, null on first init, so getEnvironment then returns null and
	 * mCurrentEnv stays 0.
	 */
	private void initializeCurrentEnv(AppFactoryConfig setConfiguration) {
		String configPath = ProtocolUtils.getAssetAppFactoryRoot() + "app" + File.separator +  "config.json";
		
		String source = JsonFileUtils.getJsonFromFile(setConfiguration.context, configPath);
		try {
			if(source != null) {
				source = source.trim();
			}
			configJsonObject = new JSONObject(source);
			mCurrentEnv = configJsonObject.optInt("env");
			LogHandler.i(TAG, configPath +" 中的 env= "+ mCurrentEnv);
		} catch (JSONException e) {
			LogHandler.e(TAG, configPath + " 失败，请检查文件是否存在并且符合json语法"+e.getMessage());
		}
	}
	
	/**
	 * Runs protocol start-up with the final component entries, then listens for the
	 * close-system-dialogs broadcast.
	 */
	private void afterBuild(AppFactoryConfig wantConfiguration) {
		//Application 中需要调用协议的启动方法
		mProtocolManager.afterBuild(componentEntries);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		wantConfiguration.context.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Parses entries only when init received none, using the build.json and announce.json under
	 * the current config prefix.
	 */
	private void initializeResource(AppFactoryConfig setConfiguration) {
		if(componentEntries == null) {
			//如果组件的配置数据还没有初始化,需要初始化.
			IComponentParser parser = new JsonComponentParserImp();
			String currentEnv = ProtocolUtils.getLocalConfig();
			String prePath = ProtocolUtils.getConfigPrePath(setConfiguration.context, currentEnv);
			parser.init(setConfiguration.context,prePath + "/components/build.json",prePath + "/components/announce.json");
			componentEntries = parser.getComponentEntries();
			Logger.i(TAG, "组件配置数据还没有初始化,需要初始化");
		}
	}
	
	/**
	 * Routes, component config and service config load synchronously, but page config loads on a
	 * separate thread, so page data from the config manager may not be ready right after init
	 * returns.
	 */
	private void initializeConfig(AppFactoryConfig setConfiguration,List<ComponentEntry> componentEntries) {
		/**
		 * 初始化字典类型的页面路由
		 */
		mRouteMap =  ProtocolUtils.parseRouteToRouteBean(setConfiguration.context,"app_factory/app/routes.json");
		/**
		 * 初始化pageUrl，componentId，protocol ,dataDir
		 */
		configManager = new ConfigManager(setConfiguration.context,"/pages/pages.json");
		
		if(componentEntries != null) {
			configManager.initComponentConfig(componentEntries);
		}
		configManager.initServiceConfig();
		//异步线程中初始化pages文件中跳转页面
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					configManager.initPageConfig();
				} catch(Exception e) {
					Log.w(TAG, "初始化IConfigManager 中页面数据-----------------");
				}
			}
		}).start();
	}
	
	/**
	 * Only these two protocols are added here; "https", "local" and "online" reach "http" through
	 * getProtocol(String).
	 */
	private void initializeProtocol(AppFactoryConfig setConfiguration) {
		//初始化协议管理器
		mProtocolManager = new ProtocolManager(setConfiguration);
		//初始化组件管理器，初始化的时候没有任何组件
		mProtocolManager.addProtocol("cmp", new ComponentManager(setConfiguration));
		// 处理http 协议
		mProtocolManager.addProtocol("http", new H5AppManager(setConfiguration));
	}
	
	private void initializeComponent() {
		//调用协议初始化组件
		mProtocolManager.initialize(componentEntries,configJsonObject);
	}
	
	/**
	 * Each entry is keyed by its namespace and name and instantiated by reflection; a missing
	 * class, a non-ComponentBase class or an exception skips only that entry. SystemEventCom is
	 * registered last under a fixed key, and only when entries exist.
	 */
	private void registerComponent() {
		if(componentEntries != null) {
			
			String key = null; 
			IResourceProtocol cmpProtocol =  mProtocolManager.getProtocol("cmp");
			for (ComponentEntry componentEntry : componentEntries) {
				try {
					key = ProtocolUtils.getComId(componentEntry.mNamespace, componentEntry.mName);
					ComponentBase component = getComponentInstance(componentEntry.mEntryClass);
					if(component != null) {
						((ComponentManager)cmpProtocol).registerComponent(key, component);
						Log.i(TAG, "注册组件成功 类名称是 "+componentEntry.mEntryClass +" key="+key);
					} else {
						Log.w(TAG, "反射组件失败，请检查 类名称是 "+componentEntry.mEntryClass +" key="+key);
					}
					
					
				} catch(Exception e) {
					Logger.e(TAG, "组件注册异常 key "+key+" error is " + e.getMessage());
				}
			}
			
			//注册Appfactory 用系统事件系统 
			((ComponentManager)cmpProtocol).registerComponent("KEY_APP_FACTORY_SystemEventCom_ID",new SystemEventCom());
		}
	}
	
	
	
	/**
	 * Null when the class cannot be loaded or the instance is not a ComponentBase.
	 */
	private ComponentBase getComponentInstance(String className) {
		Object anyObject = null;
		Class<?> loadClass = ReflectHelper.getClass(className);
		
		if(loadClass == null) {
			return null;
		}
		Log.w(TAG, "开始---反射组件------------"+loadClass);
		
		anyObject =  ReflectHelper.getClassInstance(loadClass);
		Log.w(TAG, "结束---反射组件----------- "+loadClass);
		
		return anyObject instanceof ComponentBase ? (ComponentBase) anyObject : null;
	}
	/**
	 * Restores the persisted "local_config", falling back to "default" when empty.
	 * mAppLanguageType is set before the call, so the init path compares nothing and only applies
	 * resources. Example: "th" maps to LANGUAGE_TYPE.th, while an unknown code maps to DEFAULT.
	 */
	private void initOrRecoverAppLanguage(Context context) {
		String env = new SharedPreferencesUtil(context).getString("local_config");
		Logger.i(TAG, "initOrRecoverAppLanguage, env = " + env);
		if (TextUtils.isEmpty(env)) {
			env = DEFAULT_APP_LANGUAGE;
		}
		
		mAppLanguageType = env;
		setAppLanguageType(context, env, true);
		
		switch (env) {
		case "zh-CN":
			mLanguageType = LANGUAGE_TYPE.zh_CN;
			break;
			
		case "en":
			mLanguageType = LANGUAGE_TYPE.en;
			break;

		case "th":
			mLanguageType = LANGUAGE_TYPE.th;
			break;

		case "id":
			mLanguageType = LANGUAGE_TYPE.id;
			break;

		default:
			mLanguageType = LANGUAGE_TYPE.DEFAULT;
			break;
		}
	}

	/**
	 * Null context or empty env returns false. An unsupported code fails unless it is "default",
	 * which resolves to zh-CN for a Chinese system locale when supported, else "en" when
	 * supported, else the first "i18n" key. Init only applies resources. Otherwise a new code is
	 * stored, persisted and announced, and the app relaunches only when the resolved language code
	 * changes.
	 */
	private boolean setAppLanguageType(Context context, String env, boolean isInit) {
		boolean result = false;

		Logger.i(TAG, "设置应用内语言, env = " + env + ", isInit = " + isInit);
		if (context == null) {
			Logger.w(TAG, "context is null");
			return result;
		}

		if (TextUtils.isEmpty(env)) {
			Logger.w(TAG, "env is null");
			return result;
		}

		// Read before mAppLanguageType changes, so the old value is what the event and the
		// comparison below use.
		String oldAppLanguage = getAppLanguageType();
		String oldAppLanguageEnv = ConfigUtils.getLanguageEnv(oldAppLanguage);
		String newAppLanguageEnv = ConfigUtils.getLanguageEnv(env);

		if (!ConfigUtils.isLanguageSupported(env)) {
			if (TextUtils.equals(env, DEFAULT_APP_LANGUAGE)) {
				String systemLanguage = Locale.getDefault().getLanguage();
				if (TextUtils.equals(systemLanguage, "zh") && ConfigUtils.isLanguageSupported("zh-CN")) {
					newAppLanguageEnv = "zh-CN";
				} else if (ConfigUtils.isLanguageSupported("en")) {
					newAppLanguageEnv = "en";
				} else {
					JSONObject languages = getAppSupportedLanguages();
					if (languages != null) {
						Iterator<String> it = languages.keys();
						if (it.hasNext()) {
							newAppLanguageEnv = it.next();
						}
					}
				}
			} else {
				Logger.w(TAG, "设置应用内语言失败，不支持指定的 env = " + env);
				return result;
			}
		}

		if (isInit) {
			setAppLanguage(context, newAppLanguageEnv);
		} else {
			// Reselecting the current language returns false without persisting or firing
			// anything.
			if (TextUtils.equals(oldAppLanguage, env)) {
				Logger.i(TAG, "设置的语言环境与旧语言环境相同, 不做处理, env = " + env);
				return result;
			}

			mAppLanguageType = env;

			// 持久化当前语言环境
			new SharedPreferencesUtil(context).putString("local_config", env);

			//发送语言变化通知
			sendLanguageChangeEvent(context, oldAppLanguage, env);
			// Example: if the old and new values resolve to the same code, only the stored type
			// and the event change and no relaunch happens.
			if (!TextUtils.equals(oldAppLanguageEnv, newAppLanguageEnv)) {
				setAppLanguage(context, newAppLanguageEnv);
				//重置配置信息
				resetAppLanguage(context, newAppLanguageEnv);
			}
		}

		result = true;

		return result;
	}

	/**
	 * Installs a strategy that returns env, using the context's string as the source name;
	 * resources and the client language change only when the strategy is accepted.
	 */
	private void setAppLanguage(Context context, String env) {
		boolean isShould = setIgetAsertsStrategy(context.toString(), new IGetAsertsStrategy() {
			@Override
			public String getLocalConfig() {
				return env;
			}
		});

		if (isShould) {
			ConfigUtils.updateResConfig(context, env);
			ClientResourceUtils.setAppLanguage(env);
		}
	}

	/**
	 * Needs both managers. Page config is always cleared; component entries are replaced only when
	 * a container interface is set and returns a non-null list for env.
	 */
	private void resetConfig(String env) {
		if (configManager != null && mProtocolManager != null) {
			//语言变换后，清除之前数据 然后重新初始化 componentEntries 然后重新赋值
			configManager.resetPageConfig();
			if (componentEntryInterface != null) {
				List<ComponentEntry> entries = componentEntryInterface.getComponentEntryList(env);

				if (entries != null) {
					componentEntries = entries;
					configManager.resetComponentConfig(componentEntries);
					mProtocolManager.reset(componentEntries, configJsonObject);
				}
			}
		}
	}

	/**
	 * Goes through triggerEvent, so it requires init and reaches both the component handlers and
	 * AppFactoryEventManger.
	 */
	private void sendLanguageChangeEvent(Context context, String oldAppLanguage, String newAppLanguage) {
		MapScriptable param = new MapScriptable<>();
		param.put(PARAM_OLD_APP_LANGUAGE, oldAppLanguage);
		param.put(PARAM_NEW_APP_LANGUAGE, newAppLanguage);

		triggerEvent(context, EVENT_APP_LANGUAGE_CHANGED, param);
	}

	/**
	 * Reloads config for env, then restarts the launch Activity with FLAG_ACTIVITY_CLEAR_TOP so
	 * screens are rebuilt with the new language.
	 */
	private void resetAppLanguage(Context context, String env) {
		resetConfig(env);

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Skipped when both observer lists are empty. The posted runnable holds the class lock while
	 * notifying, so registrations on other threads wait. Common observers are called first, then
	 * container observers if the Activity implements IContainInterface. An observer that throws is
	 * logged and the rest are still called.
	 */
	private void onCreated(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onCreated notify---------"+element.getName());
								try {
									element.onCreated(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onCreated notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onCreated notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onCreated notify---------"+element.getName());
								try {
									element.onCreated(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onCreated notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onCreated notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same delivery as onCreated: posted to the UI handler, locked, common list first, then the
	 * container list for IContainInterface activities.
	 */
	private void onStarted(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onStarted notify---------"+element.getName());
								try {
									element.onStarted(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onStarted notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onStarted notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onStarted notify---------"+element.getName());
								try {
									element.onStarted(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onStarted notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onStarted notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern as onCreated for resume events; the empty check runs when the event arrives,
	 * not when the runnable runs.
	 */
	private void onResumed(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onResumed notify---------"+element.getName());
								try {
									element.onResumed(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onResumed notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onResumed notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onResumed notify---------"+element.getName());
								try {
									element.onResumed(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onResumed notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onResumed notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern as onCreated for pause events.
	 */
	private void onPaused(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onPaused notify---------"+element.getName());
								try {
									element.onPaused(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onPaused notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onPaused notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onPaused notify---------"+element.getName());
								try {
									element.onPaused(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onPaused notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onPaused notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern as onCreated for stop events.
	 */
	private void onStopped(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onStopped notify---------"+element.getName());
								try {
									element.onStopped(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onStopped notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onStopped notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onStopped notify---------"+element.getName());
								try {
									element.onStopped(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onStopped notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onStopped notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern as onCreated; the Activity is passed even though it is being destroyed, and
	 * getUiHandler requires init.
	 */
	private void onDestroyed(final Activity activity) {
		if(notObserver()) {
			return ;
		}
		getUiHandler().post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (AppFactory.class) {
					if(mCommonActivityObserverList !=null && !mCommonActivityObserverList.isEmpty()) {
						
						for(IActivityLifeCycle element:mCommonActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onDestroyed notify---------"+element.getName());
								try {
									element.onDestroyed(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onDestroyed notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onDestroyed notify----element is null-----");
							}
						}
					}
					
					if(activity instanceof IContainInterface  
							&& mContainerActivityObserverList !=null && !mContainerActivityObserverList.isEmpty()) {
						for(IActivityLifeCycle element:mContainerActivityObserverList) {
							if(element != null) {
								Logger.w(TAG, "ActivityObserver onDestroyed notify---------"+element.getName());
								try {
									element.onDestroyed(activity);
								} catch(Exception e) {
									Logger.e(TAG, "ActivityObserver onDestroyed notify---------"+element.getName());
								}
							} else {
								Logger.w(TAG, "ActivityObserver onDestroyed notify----element is null-----");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Initialized at declaration, so it exists from construction and initSkin can acquire from it
	 * during init.
	 */
	private InitialTaskManager mInitialTaskManager = new InitialTaskManager();
	
	/**
	 * True only when both lists are null or empty, letting lifecycle methods skip posting
	 * entirely.
	 */
	private boolean notObserver() {
		boolean noCommonObserver = (mCommonActivityObserverList ==null || mCommonActivityObserverList.isEmpty());
		boolean noContainerObserver = (mContainerActivityObserverList ==null || mContainerActivityObserverList.isEmpty());
		
		if(noCommonObserver && noContainerObserver) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 容器传入用户当前设置语言
	 * @param languageType
	 */
	@Deprecated
	public void setLanguageType(Context context, LANGUAGE_TYPE languageType) {
		// DEFAULT resolves to the Accept-Language value when the app has config for it, otherwise
		// "en". It updates mLanguageType and persists the enum text, leaving mAppLanguageType as
		// it was. It relaunches only when env differs from the old language's code.
		Logger.i(TAG, "设置应用内语言, languageType = " + languageType);
		if (context == null) {
			Logger.w(TAG, "context is null");
			return;
		}
		
		if (languageType == null) {
			Logger.w(TAG, "languageType is null");
			return;
		}
		
		String env;
		String oldAppLanguage = getLanguageType().toString();
		String newAppLanguage = languageType.toString();//如果新旧语言一样，下一层方法会return
		env = newAppLanguage;
		if (LANGUAGE_TYPE.DEFAULT.equals(languageType)) {
			Logger.i(TAG, "设置的语言环境为系统默认");
			//如果是system 需要清掉自定义的路径
			mIGetAsertsStrategy = null;
			//系统默认语言不在应用支持的语言中时，将语言环境设置为en
			String acceptLanguage = ClientResourceUtils.getMafAcceptLanguage();
			if (!ProtocolUtils.isConfigValid(context, acceptLanguage)) {
				env = ConfigUtils.LANGUAGE_TYPE.en.toString();
				Logger.w(TAG, "当前系统默认语言不在应用支持的语言中, env = " + acceptLanguage + ", 将新语言改为maf支持语言中的默认英文");
			} else {
				env = acceptLanguage;
			}
		}
		
		if (!checkLanguageValid(context, oldAppLanguage, newAppLanguage, env)) {
			return;
		}
		
		mLanguageType = languageType;
		//持久化当前语言环境
		new SharedPreferencesUtil(context).putString("local_config", newAppLanguage);

		//发送语言变化通知
		sendLanguageChangeEvent(context, oldAppLanguage, newAppLanguage);

		if (TextUtils.equals(ConfigUtils.getLanguageEnv(oldAppLanguage), env)) {
			return;
		}

		setAppLanguage(context, env);
		//重置配置信息
		resetAppLanguage(context, env);
	}
	
	@Deprecated
	public LANGUAGE_TYPE getLanguageType() {
		return (mLanguageType == null) ? LANGUAGE_TYPE.DEFAULT : mLanguageType;
	}
	
	@Deprecated
	public ArrayList<LANGUAGE_TYPE> getSupportedLanguages() {
		// Only "zh-CN", "en", "th" and "id" map to constants, so other i18n keys are left out;
		// null when config.json has no "i18n" object.
		JSONObject languages = (configJsonObject != null) ? configJsonObject.optJSONObject("i18n") : null;
		if (languages != null) {
			ArrayList<LANGUAGE_TYPE> list = new ArrayList<LANGUAGE_TYPE>();
			Iterator<String> it = languages.keys();
			while (it.hasNext()) {
				String key = it.next();
				switch (key) {
				case "zh-CN":
					list.add(LANGUAGE_TYPE.zh_CN);
					break;
					
				case "en":
					list.add(LANGUAGE_TYPE.en);
					break;

				case "th":
					list.add(LANGUAGE_TYPE.th);
					break;

				case "id":
					list.add(LANGUAGE_TYPE.id);
					break;

				default:
					break;
				}
			}
			
			return list;
		}
		
		return null;
	}
	
	@Deprecated
	public ArrayList<String> getSupportedLanguagesDescription() {
		// Collects the display values of the "i18n" object in key order, skipping empty values;
		// null when there is no such object.
		JSONObject languages = (configJsonObject != null) ? configJsonObject.optJSONObject("i18n") : null;
		if (languages != null) {
			ArrayList<String> list = new ArrayList<String>();
			Iterator<String> it = languages.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = languages.optString(key);
				if (!TextUtils.isEmpty(value)) {
					list.add(value);
				}
			}
			
			return list;
		}
		
		return null;
	}
	
	@Deprecated
	private void checkLocalConfigPreferences(Context context){
		// Maps the persisted code to the enum, then, for a non-empty value other than DEFAULT's
		// text, installs a strategy for it and updates resources when that strategy is accepted.
		String env = new SharedPreferencesUtil(context).getString("local_config");
		LogHandler.i(TAG,"checkLocalConfigPreferences, env = " + env);
		switch (env) {
		case "zh-CN":
			mLanguageType = LANGUAGE_TYPE.zh_CN;
			break;
			
		case "en":
			mLanguageType = LANGUAGE_TYPE.en;
			break;

		case "th":
			mLanguageType = LANGUAGE_TYPE.th;
			break;

		case "id":
			mLanguageType = LANGUAGE_TYPE.id;
			break;

		default:
			mLanguageType = LANGUAGE_TYPE.DEFAULT;
			break;
		}
		
		if (!TextUtils.isEmpty(env) && !TextUtils.equals(ConfigUtils.LANGUAGE_TYPE.DEFAULT.toString(), env)) {
			boolean isShould = instance().setIgetAsertsStrategy(context.toString(), new IGetAsertsStrategy() {
				
				@Override
				public String getLocalConfig() {
					return  env;
				}
			});
			
			if(isShould) {
				ConfigUtils.updateResConfig(context,env);
				ClientResourceUtils.setAppLanguage(env);
			}
		}
	}
	
	@Deprecated
	private boolean checkLanguageValid(Context context, String oldAppLanguage, String newAppLanguage, String env) {
		// Inside the first branch the two strings are equal, so both default flags always match
		// and equal old and new values always return false. Different values pass only if
		// ProtocolUtils reports config for env.
		boolean result = false;

		if (TextUtils.equals(oldAppLanguage, newAppLanguage)) {
			boolean isLastEnvDefault = TextUtils.equals(ConfigUtils.LANGUAGE_TYPE.DEFAULT.toString(), oldAppLanguage);
			boolean isCurrentDefault = TextUtils.equals(ConfigUtils.LANGUAGE_TYPE.DEFAULT.toString(), newAppLanguage);
			if (isLastEnvDefault == isCurrentDefault) {
				Logger.i(TAG, "设置的语言环境与旧语言环境相同, 不做处理, language = " + newAppLanguage);
				return result;
			}
		}

		if (!ProtocolUtils.isConfigValid(context, env)) {
			Logger.i(TAG,"设置的语言环境无效, 请检查应用中是否包含该语言资源, env = " + env);
			return result;
		}

		result = true;

		return result;
	}
	
	@Deprecated
	private void resetAppLanguage(Context context, String oldAppLanguage, String env) {
		// Does nothing when the old value equals env; otherwise it reloads config, updates
		// resources and relaunches the launch Activity with FLAG_ACTIVITY_CLEAR_TOP.
		if (!TextUtils.equals(oldAppLanguage, env)) {
			resetConfig(env);
			ConfigUtils.updateResConfig(context, env);
			
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());  
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			context.startActivity(intent); 
		}
	}
}
