/*
 * Hides a list's empty view while the user pulls from the start, and shows it again on RESET only
 * if the pull ended without a refresh. The three flags carry state across the events of one pull
 * gesture and are cleared together on RESET.
 */
package com.nd.android.module.album.listener;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 
 * @ClassName: OnPullEventListenerImpl
 * @Description: 统一定义pulltoRefreshListview的pullEvent事件
 * 
 */
public class OnPullEventListenerImpl implements
		PullToRefreshBase.OnPullEventListener {
	/**
	 * Emptyview是否是可见的
	 */
	private boolean emptyViewVisible = false;

	/**
	 * 是否正在刷新数据
	 */
	private boolean onDoRefresh = false;

	/**
	 * 用户是否释放了刷新
	 */
	private boolean onReleaseToRefresh = false;
	
	/**
	 * Read and changed without a null check on every pull-from-start PULL_TO_REFRESH event.
	 */
	private View emptyView = null;
	
	public OnPullEventListenerImpl(View emptyView) {
		this.emptyView = emptyView;
	}

	@Override
	public void onPullEvent(PullToRefreshBase pullToRefreshBase, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		// 只处理下拉的事件
		if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
			switch (state) {
			case PULL_TO_REFRESH:
				// After the pull has passed the release point, a later PULL_TO_REFRESH (the user
				// pulls back) would find the view already GONE and record false, so the visibility
				// saved at the start is kept.
				if (!onReleaseToRefresh) {
					if (emptyView.getVisibility() == View.VISIBLE) {
						// 下拉之前, emtpyview是可见的
						emptyViewVisible = true;
						emptyView.setVisibility(View.GONE);
					} else {
						// 下拉之前, empty view是不可见的
						emptyViewVisible = false;
					}
				}
				break;

			case RELEASE_TO_REFRESH:
				this.onReleaseToRefresh = true;
				break;

			case REFRESHING:
				this.onDoRefresh = true;
				break;

			case RESET:
				// Restores only when no REFRESHING event came in between; after a refresh the view
				// stays GONE here.
				if (!onDoRefresh && emptyViewVisible) {
					// 如果用户下拉下去少, 没有刷新, 但是emptyview是可见
					// 那么恢复emptyview的可见
					emptyView.setVisibility(View.VISIBLE);
				}

				onReleaseToRefresh = false;
				onDoRefresh = false;
				break;

			default:
				break;
			}
		}
	}
}
