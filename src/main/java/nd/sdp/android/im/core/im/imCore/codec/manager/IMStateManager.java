/*
 * Holds process-wide IM state behind one eagerly created instance: the connection status, an
 * integer online state, the network state and a list of network observers. setConnectState logs a
 * change and forwards it to MessageDispatcher; repeating the current status does nothing. The
 * connection status starts as null, so isOnline is false until a status is set. The network state
 * starts as disconnected.
 */
package nd.sdp.android.im.core.im.imCore.codec.manager;

import java.util.Vector;

import nd.sdp.android.im.core.IMSDKConst;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.observer.INetworkChangedObserver;

public class IMStateManager {
	private static IMStateManager sInstance = new IMStateManager();

	public static IMStateManager getInstance() {
		return sInstance;
	}

	/**
	 * 网络状态变化观察者
	 */
	private Vector<INetworkChangedObserver> mNetworkStateChangedObservers = new Vector<INetworkChangedObserver>();

	/**
	 * IM在线状态
	 */
	private int mOnlineState;

	/**
	 * IM连接状态
	 */
	private IMConnectionStatus mConnectState;

	/**
	 * 当前网络状态
	 */
	private NetworkState mNetworkState = NetworkState.NETWORK_STATE_DISCONNECT;

	public enum NetworkState {
		NETWORK_STATE_DISCONNECT, NETWORK_STATE_WIFI, NETWORK_STATE_GPRS, NETWORK_STATE_OTHER
	}

	/***
	 * 添加网络状态被观察者
	 * 
	 * @param observer
	 */
	public void addNetworkStatusChangedListener(INetworkChangedObserver observer) {
		// The contains check keeps each observer in the list at most once.
		if (!mNetworkStateChangedObservers.contains(observer))
			mNetworkStateChangedObservers.add(observer);
	}

	/***
	 * 移除网络状态被观察者
	 * 
	 * @param observer
	 */
	public void removeNetworkStatusChangedListener(
			INetworkChangedObserver observer) {
		// Removing an observer that is not in the list leaves the list unchanged.
		if (mNetworkStateChangedObservers.contains(observer))
			mNetworkStateChangedObservers.remove(observer);
	}

	/**
	 * 保存IM连接状态
	 */
	public void setConnectState(IMConnectionStatus state) {
		// Passing the current status neither logs nor notifies the dispatcher. Passing null while
		// the field is still null also counts as no change.
		if (mConnectState != state) {
			mConnectState = state;
			if (mConnectState == IMConnectionStatus.CONNECT)
				LogUtils.v(IMSDKConst.LOG_TAG, "setConnectState ONLINE");
			else if (mConnectState == IMConnectionStatus.CONNECTING)
				LogUtils.v(IMSDKConst.LOG_TAG, "setConnectState LOGINING");
			else if (mConnectState == IMConnectionStatus.DISCONNECT)
				LogUtils.v(IMSDKConst.LOG_TAG, "setConnectState OFFLINE");
			else if (mConnectState == IMConnectionStatus.RECEIVING)
				LogUtils.v(IMSDKConst.LOG_TAG, "setConnectState RECEIVING");
			else
				LogUtils.v(IMSDKConst.LOG_TAG, "setConnectState:" + state);

			// The field is updated before dispatch, so isOnline already reflects the new status
			// when the dispatcher is called.
			MessageDispatcher.instance.onIMConnectionStatusChanged(mConnectState);
			
		}
	}

	/**
	 * 保存IM在线状态
	 */
	public void saveOnlineState(int onlineState) {
		// The value is stored as given, with no check or range limit.
		mOnlineState = onlineState;
	}

	/**
	 * 获取IM在线状态
	 */
	public int getOnlineState() {
		return mOnlineState;
	}

	/**
	 * 是否在线
	 * 
	 * @return true:在线 false:不在线
	 */
	public boolean isOnline() {
		// RECEIVING counts as online together with CONNECT. CONNECTING, DISCONNECT and a never-set
		// null count as offline.
		return (mConnectState == IMConnectionStatus.CONNECT || mConnectState == IMConnectionStatus.RECEIVING);
	}

	public void setNetworkState(NetworkState state) {
		this.mNetworkState = state;
	}

	public NetworkState getNetworkState() {
		return this.mNetworkState;
	}
	
	
	/**
	 * 当前网络是否已连接
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Any of WIFI, GPRS or OTHER counts as available.
		return mNetworkState != NetworkState.NETWORK_STATE_DISCONNECT;
	}
	
	
	/**
	 * 是否为wifi状态
	 * @return
	 */
	public boolean isWifi() {
		return mNetworkState == NetworkState.NETWORK_STATE_WIFI;
	}
}
