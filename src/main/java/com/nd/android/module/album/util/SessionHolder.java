package com.nd.android.module.album.util;

import com.nd.android.album.AlbumManager;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * upload service session伪缓存
 * 用于缓存session
 */
public class SessionHolder {
	private String mSession;
	private static SessionHolder instance;
	
	private SessionHolder() {
	}
	
	/**
	 * 获取{@link SessionHolder}实例
	 * @return 实例
	 */
	public static SessionHolder getInstance() {
		if (instance == null) {
			instance = new SessionHolder();
		}
		
		return instance;
	}
	
	/**
	 * 获取session id
	 * @return session id
	 * @throws DaoException session id为空时抛出异常
	 */
	public String getSession() throws DaoException {
		// Fetches only when nothing is cached or the cached value is blank. A blank result is not
		// cached and raises DaoException 400.
		if (mSession == null || "".equals(mSession.trim())) {
			mSession = AlbumManager.getInstance().getAlbumService().getSession();
			if (mSession == null || "".equals(mSession.trim())) {
				throw new DaoException(400, "session id is empty");
			}
		}
		
		return mSession;
	}
	
	/**
	 * 清空session id
	 */
	public void clearSession() {
		// Makes the next getSession ask the album service again.
		mSession = null;
	}
}
