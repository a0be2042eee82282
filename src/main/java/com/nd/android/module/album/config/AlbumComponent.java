/*
 * Registers the album module with the app framework. It configures the shared image loader and SDK
 * environment at startup, and opens the album screen for "cmp" page URIs named "default". It also
 * answers the cache-info event with the directories that hold image cache and upload temp files,
 * and clears the stored session on logout. The framework calls onInit and then afterInit, and the
 * event registered in afterInit is what later routes METHOD_GET_CACHE_INFO calls into
 * receiveEvent.
 */
package com.nd.android.module.album.config;

import android.content.Context;
import android.content.Intent;

import com.nd.android.album.common.AlbumSdkConfig;
import com.nd.android.module.album.activity.AlbumDetailActivity;
import com.nd.android.module.album.util.FileUtils;
import com.nd.android.module.album.util.SessionHolder;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumComponent extends ComponentBase {
    /**
     * Passed with every environment to AlbumSdkConfig.setEnvironment.
     */
    public static final String SDK_VERSION = "v0.1";

    /**
     * The page name that goPage and getPage accept; any other name is ignored.
     */
    public static final String DEFAULT_ALBUM_PAGE="default";

	// 相册Cache信息缓存目录应用设置事件常量
	private static final String EVENT_GET_CACHE_INFO = "event_appsetting_get_cache_info";
	// 相册Cache信息缓存目录应用设置Method常量
	private static final String METHOD_GET_CACHE_INFO = "method_get_cache_info";
	
	@Override
	public void onInit() {
        // Configures the image loader only if no other component has already done so. Thread
        // priority is NORM_PRIORITY - 2, which is 3. The memory cache is capped at 4 * 1024 * 1024
        // = 4,194,304 bytes. LIFO ordering loads the most recently requested images first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                    getContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new LRULimitedMemoryCache(4 * 1024 * 1024))// 4MB
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(imageLoaderConfiguration);
		}

	}
	
	@Override
	public void afterInit() {
		super.afterInit();
		//修改环境
		setEnvironment(getEnvironment());
		// Links the cache-info event to METHOD_GET_CACHE_INFO for this component's id, so
		// receiveEvent gets those calls.
		AppFactory.instance().registerEvent(getContext(),EVENT_GET_CACHE_INFO, getId(), METHOD_GET_CACHE_INFO,true);
	}

	@Override
	public void onDestroy() {

	}

    @Override
    public void logOutEvent(MapScriptable param) {
        super.logOutEvent(param);
        SessionHolder.getInstance().clearSession();
    }

	@Override
	protected MapScriptable receiveEvent(Context context, String methodName, MapScriptable param) {
		MapScriptable ret;
		// Replies with cache_info as a one-element array holding {"type": 2, "paths": [image cache
		// dir, upload temp dir]}. If JSON building throws, the reply is returned without
		// cache_info.
		if(METHOD_GET_CACHE_INFO.equals(methodName)) {
			ret = new MapScriptable();
			try {
				JSONArray result = new JSONArray();
				JSONObject img = new JSONObject();
				img.put("type", 2);
				JSONArray imgArr = new JSONArray();
				String imgCachePath = StorageUtils.getIndividualCacheDirectory(context, "chat").getAbsolutePath();
				String uploadTmpPath= FileUtils.getUploadTempDirPath(context);
				imgArr.put(imgCachePath);
				imgArr.put(uploadTmpPath);
				img.put("paths", imgArr);
				result.put(img);
				ret.put("cache_info", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ret = super.receiveEvent(context, methodName, param);
		}
		return ret;
	}

    @Override
    public void goPage(Context context, PageUri pageUri) {
		if(pageUri!=null && pageUri.getProtocol().equals("cmp") && DEFAULT_ALBUM_PAGE.equals(pageUri.getPageName())){
			Intent intent= new Intent(context, AlbumDetailActivity.class);
			// The album dentry id extra is always this fixed literal; the uid and nickname extras
			// decide whose album is shown.
			intent.putExtra("key_album_dentry_id", "[default_album_dentry_id]");
			if(pageUri.getParam()!=null){
				String uid=(String)pageUri.getParam().get("uid");
				String nickname=(String)pageUri.getParam().get("nickname");
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
			}
			context.startActivity(intent);
		}
	}

	@Override
	public PageWrapper getPage(Context context, PageUri pageUri){
		PageWrapper ret=null;
		if(pageUri!=null && pageUri.getProtocol().equals("cmp") && DEFAULT_ALBUM_PAGE.equals(pageUri.getPageName())){
			//跳转到相册首页
			ret = new PageWrapper(AlbumDetailActivity.class.getName());
			// Unlike goPage, this passes only uid and not nickname, so AlbumDetailActivity fetches
			// the name itself.
			ret.setParam("key_album_dentry_id", "[default_album_dentry_id]");
			if(pageUri.getParam()!=null) {
				String uid=(String)pageUri.getParam().get("uid");
				ret.setParam("uid",uid);
			}
		}
		return ret;
	}

	@Override
	public void goPageForResult(PageUri pageUri,ICallBackListener cb) {

	}

    private void setEnvironment(ProtocolConstant.ENV_TYPE env) {
		// TEST maps to the SDK's DEBUG environment. INTEGRATION leaves the SDK configuration
		// unchanged, and any other value falls back to FORMAL.
		switch (env) {
			case FORMAL:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.FORMAL,SDK_VERSION);
				break;
			case PRE_FORMAL:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.PRE_FORMAL,SDK_VERSION);
				break;
			case TEST:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.DEBUG,SDK_VERSION);
				break;
			case DEV:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.DEV,SDK_VERSION);
				break;
			case AWS:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.AWS,SDK_VERSION);
				break;
			case PARTY_HOME:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.PARTY_HOME,SDK_VERSION);
				break;
			case INTEGRATION:
				break;
			default:
				AlbumSdkConfig.setEnvironment(AlbumSdkConfig.Environment.FORMAL,SDK_VERSION);
				break;
		}
    }
		
	
}
