/*
 * Keeps the chat bottom-bar app menus for person and group chats in step with stored and server
 * data. updateAppMenu fetches both lists on an io thread, at most once a day each and only when a
 * network is available, writes them through AppMenuKeeper, and reports to the listener on the main
 * thread. getAppMenuLocal parses the stored lists and adds one bottom function per menu item to
 * ChatBottomFunctionFactory, guarded by per-type init flags so each list is built once. A
 * successful fetch clears its flag so the next local load rebuilds from the new data; close
 * cancels loading and resets both flags.
 */
package com.nd.module_im.im.util;

import android.text.format.DateUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.im.bean.AppMenu;
import com.nd.module_im.im.bean.AppMenuList;
import com.nd.module_im.im.dao.GetGroupChatAppMenus;
import com.nd.module_im.im.dao.GetPersonChatAppMenus;
import com.nd.module_im.im.sharepref.AppMenuKeeper;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_AppMenu_Group;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_AppMenu_Psn;
import com.nd.module_im.viewInterface.chat.bottomMenu.ChatBottomFunctionFactory;
import com.nd.module_im.viewInterface.chat.bottomMenu.IBottomFunction;

import nd.sdp.android.im.core.utils.NetWorkUtils;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能菜单管理器, 加载更新用
 */
public class AppMenuManager
{
	// 加载监听器
	public interface AppMenuLoadListener {

		/**
		 * 加载成功
		 */
		void onSuccess();

		/**
		 * 加载失败
		 * @param e 异常
		 */
		void onFailure(Exception e);
	}

	/**
	 * A single listener, replaced by each setOnLoadListener call and nulled by close; its
	 * callbacks arrive on the main thread.
	 */
	private AppMenuLoadListener 	mOnLoadListener = null;			// 功能菜单监听器
	/**
	 * Non-null while a network update is running; updateAppMenu uses it to refuse a second
	 * concurrent load, and completion, error or close set it back to null.
	 */
	private Subscription mLoadSub;									// 功能菜单加载Observable


	/**
	 * True once the person menu was built from stored data; while true, local loads skip the
	 * rebuild.
	 */
	private boolean mPersonAppMenuInit = false;
    private boolean mGroupAppMenuInit = false;

    private static AppMenuManager instance = null;

	/**
	 * Lazily creates the one shared instance, checking again inside the class lock so two threads
	 * racing here build only one.
	 */
	public static AppMenuManager getInstance() {
		if (instance == null) {
            synchronized (AppMenuManager.class) {
                if (instance == null) {
                    instance = new AppMenuManager();
                }
            }
		}
		return instance;
	}

	private AppMenuManager() {
	}

	/**
	 * 关闭功能菜单管理器
	 */
	public void close(){
		if(mLoadSub != null){
			mLoadSub.unsubscribe();
			mLoadSub = null;
		}
        // Clearing both flags and filtering the factory's menus means the next getAppMenuLocal
        // rebuilds both lists from storage.
        mPersonAppMenuInit = false;
        mGroupAppMenuInit  = false;
        // 过滤单聊菜单
        ChatBottomFunctionFactory.getInstance().filterPersonAppMenu();
        // 过滤群聊菜单
        ChatBottomFunctionFactory.getInstance().filterGroupAppMenu();
		mOnLoadListener = null;
	}

	/**
	 * 设置加载监听器
	 * @param onLoadListener 监听器
	 */
	public void setOnLoadListener(AppMenuLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}

	/**
	 * 获取单聊功能组列表
	 * @return 返回列表
	 * @throws Exception 网络错误
	 */
	private AppMenuList getPersonChatAppMenu() throws Exception {
		GetPersonChatAppMenus getAppMenu = new GetPersonChatAppMenus();
		return getAppMenu.get(null);
	}

	/**
	 * 获取群聊功能组列表
	 * @return 返回列表
	 * @throws Exception 网络错误
	 */
	private AppMenuList getGroupChatAppMenu() throws Exception {
		GetGroupChatAppMenus getAppMenu = new GetGroupChatAppMenus();
		return getAppMenu.get(null);
	}

	/**
	 * 功能更新接口
	 */
	private void updatePersonAppMenu(AppMenuKeeper appMenuKeeper) throws Exception {
		// 检测网络状态
		if(NetWorkUtils.isNetworkAvaiable(IMGlobalVariable.getContext()) == false){
			// With no network the method returns without fetching and without error, so the caller
			// still reports success.
			return;
		}

		// 如果距上次更新不超过一天，直接返回
		long updateTime = appMenuKeeper.getPersonUpdateTime();
		// Throttles fetches to one per DAY_IN_MILLIS (86,400,000 ms): a stored time 23 hours old
		// returns here, one 25 hours old goes on to the server.
		if(System.currentTimeMillis()- updateTime <= DateUtils.DAY_IN_MILLIS){
			return;
		}

		// 更新共享配置
		AppMenuList appMenuList = getPersonChatAppMenu();

		// An exception from the fetch propagates before anything is stored, so the old menu and
		// its time stay as they were.
		appMenuKeeper.setPersonAppMenu(AppMenuUtil.AppMenuList2String(appMenuList));
		appMenuKeeper.setPersonUpdateTime(System.currentTimeMillis());

		// 如果更新成功, 则清空更新标记
		mPersonAppMenuInit = false;
	}

	/**
	 * 功能更新接口
	 */
	private void updateGroupAppMenu(AppMenuKeeper appMenuKeeper) throws Exception {
		// 检测网络状态
		if(NetWorkUtils.isNetworkAvaiable(IMGlobalVariable.getContext()) == false){
			return;
		}

		// 如果距上次更新不超过一天，直接返回
		long updateTime = appMenuKeeper.getGroupUpdateTime();
		// Same once-a-day gate as the person menu, but using the group's own timestamp.
		if(System.currentTimeMillis()- updateTime <= DateUtils.DAY_IN_MILLIS){
			return;
		}

		// 更新共享配置
		AppMenuList appMenuList = getGroupChatAppMenu();

		appMenuKeeper.setGroupAppMenu(AppMenuUtil.AppMenuList2String(appMenuList));
		appMenuKeeper.setGroupUpdateTime(System.currentTimeMillis());

        // 如果更新成功, 则清空更新标记
		mGroupAppMenuInit = false;
	}

	/**
	 * 从本地将单聊功能菜单加载
	 */
	private void getPersonAppMenuLocal(AppMenuKeeper appMenuKeeper){
		// 本地已经初始化，直接返回
		if(mPersonAppMenuInit) return;

		// 从本地读取
		AppMenuList appMenuList = AppMenuUtil.String2AppMenuList(appMenuKeeper.getPersonAppMenu());
		// A null parse result leaves the flag false, so the next local load tries again; a
		// non-null but empty list still sets it, though generateBottomFunctions adds nothing.
		if(appMenuList != null){
			// 过滤单聊菜单
			ChatBottomFunctionFactory.getInstance().filterPersonAppMenu();
			// 转换单聊功能菜单
			generateBottomFunctions(appMenuList, MessageEntity.PERSON);
			// 设置初始化标记
			mPersonAppMenuInit= true;
		}
	}

	/**
	 * 从本地将群聊功能菜单加载
	 */
	private void getGroupAppMenuLocal(AppMenuKeeper appMenuKeeper){
		// 本地已经初始化，直接返回
		if(mGroupAppMenuInit) return;

		// 从本地读取
		AppMenuList appMenuList = AppMenuUtil.String2AppMenuList(appMenuKeeper.getGroupAppMenu());
		if(appMenuList != null){
			// 过滤群聊菜单
			ChatBottomFunctionFactory.getInstance().filterGroupAppMenu();
			// 转换群聊功能菜单
			generateBottomFunctions(appMenuList, MessageEntity.GROUP);
			// 设置初始化标记
			mGroupAppMenuInit= true;
		}
	}

	/**
	 * 从本地将功能菜单加载
	 */
	public void getAppMenuLocal(){
		// One keeper serves the reads for both chat types.
		AppMenuKeeper appMenuKeeper = new AppMenuKeeper();
		// 单聊
		getPersonAppMenuLocal(appMenuKeeper);
		// 群聊
		getGroupAppMenuLocal(appMenuKeeper);
	}

	/**
	 * 从网络中将功能菜单加载
	 */
	public void updateAppMenu(){
		// Only one load runs at a time; a call while mLoadSub is set does nothing.
		if(mLoadSub == null){ // 如果没有正在加载
			// 订阅
			mLoadSub = Observable.create(new Observable.OnSubscribe<Object>() {
				@Override
				public void call(Subscriber<? super Object> subscriber) {
					// 更新单聊和群聊功能
					updateMenus(subscriber);
				}

				public void updateMenus(Subscriber<? super Object> subscriber) {
					try {
						AppMenuKeeper appMenuKeeper = new AppMenuKeeper();
						// Person goes first; if it throws, the group update is skipped and the
						// error reaches onError.
						updatePersonAppMenu(appMenuKeeper);
						updateGroupAppMenu(appMenuKeeper);
						// onNext fires even when both updates returned early for no network or a
						// recent timestamp.
						subscriber.onNext(null);
					} catch (Exception e) {
						e.printStackTrace();
						subscriber.onError(e);
                    } finally {
						subscriber.onCompleted();
					}
				}
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Object>() {
						@Override
						public void onCompleted() {
							mLoadSub = null;
						}

						@Override
						public void onError(Throwable e) {
							// Clearing the handle first lets the listener start a new
							// updateAppMenu from inside onFailure.
							mLoadSub = null;
							if(mOnLoadListener != null){
								mOnLoadListener.onFailure((Exception)e);
							}
						}

						@Override
						public void onNext(Object result) {
							if(mOnLoadListener != null){
								mOnLoadListener.onSuccess();
							}
						}
					});
		}
	}

	/**
	 * 获取功能处理
	 * @param appMenu 功能菜单
	 * @param sessionType 功能菜单类型
	 * @return 功能处理句柄
	 */
	private IBottomFunction generateBottomFunction(AppMenu appMenu, MessageEntity sessionType){
		// Stays null for any session type other than PERSON or GROUP, and the caller skips null
		// results.
		IBottomFunction bottomFunction = null;

		// 获取对应的功能处理器
		switch (sessionType){
			case PERSON :	// 单聊功能菜单
				bottomFunction = new BottomFunction_AppMenu_Psn(appMenu);
				break;
			case GROUP:		// 群聊功能菜单
				bottomFunction = new BottomFunction_AppMenu_Group(appMenu);
				break;
			default:
				break;
		}

		return bottomFunction;
	}

	/**
	 * 功能转换
	 */
	private void generateBottomFunctions(AppMenuList appMenuList, MessageEntity sessionType) {
		// 功能列表为空
		if(appMenuList == null || appMenuList.appMenuList == null || appMenuList.appMenuList.size() == 0){
			return;
		}
		// 转换菜单项目
		for (AppMenu appMenu : appMenuList.appMenuList) {
			// 获取功能处理器
			IBottomFunction bottomFunction = generateBottomFunction(appMenu, sessionType);
			// Items whose type yields no handler are dropped rather than added as null.
			if(bottomFunction ==  null) continue;
			// 加入功能列表
			ChatBottomFunctionFactory.getInstance().addListGridItem(bottomFunction);
		}
	}

}
