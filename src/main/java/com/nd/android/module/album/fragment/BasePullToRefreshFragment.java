/*
 * Base fragment that loads a list through an AsyncTask and shows it in a pull-to-refresh adapter
 * view. Pulling down reloads, pulling up appends, and onRefresh starts a NORMAL reload. Subclasses
 * supply fetchData, which runs in the background, and notifyListDataChanged, which runs on the UI
 * thread. RefreshTask decides per load type whether a result updates the list, shows "no more
 * data" or shows an error toast. onRefreshManual skips the network and pushes an already-built
 * list through the same updateUI path.
 */
package com.nd.android.module.album.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nd.android.module.album.R;
import com.nd.android.module.album.listener.OnPullEventListenerImpl;
import com.nd.android.module.album.pojo.TaskResult;
import com.nd.android.module.album.util.CommUtil;

import java.util.List;

/**
 * 支持下拉刷新上拉加载更多的Fragment基类
 *
 * @param <T>
 *            Fragment需要显示的实体类类型
 */
public abstract class BasePullToRefreshFragment<T> extends Fragment {

	/**
	 * Set by initPullToRefreshListView, which must run before any RefreshTask is started, since
	 * the task ends the refresh indicator through this field.
	 */
	private PullToRefreshAdapterViewBase pullToRefreshListView;
	private TextView tvNoDataView;

	/** 是否在初始化之后加载数据，默认false */
	protected boolean mLoadDataAfterInit = false;

	/**
	 * A no-op default listener lets RefreshTask call its hooks without null checks; onRefreshing
	 * is called on the background thread.
	 */
	protected OnRefreshListener onRefreshListener = new OnRefreshListener() {
		public void onRefreshing(LoadType loadType) {
		}
		public void onBeforeRefresh(LoadType loadType) {
		}
		public void onAfterRefresh(LoadType loadType) {
		}
	};

	/**
	 * 设置是否在初始化之后加载数据
	 * 
	 * @param loadDataAfterInit
	 */
	public void setLoadDataAfterInit(boolean loadDataAfterInit) {
		this.mLoadDataAfterInit = loadDataAfterInit;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefresh(Context context) {
		new RefreshTask(context, LoadType.NORMAL).execute();
	}

	/**
	 * A null or empty list is shown as EMPTY, which displays the no-data text.
	 */
	public void onRefreshManual(List<T> list) {
		if (list == null || list.isEmpty()) {
			updateUI(new TaskResult<>(TaskResult.Status.EMPTY));
		} else {
			updateUI(new TaskResult<>(TaskResult.Status.OK, list));
		}
	}

	/**
	 * 初始化PullToRefreshListView
	 * 
	 * @param context
	 * @param ptrListView
	 *            需要初始化的PullToRefreshListView
	 */
	protected void initPullToRefreshListView(final Context context,
                                             View rootView, PullToRefreshAdapterViewBase ptrListView) {
		this.pullToRefreshListView = ptrListView;
        tvNoDataView = (TextView)rootView.findViewById(R.id.ab_tv_nodata);
		// BOTH enables pulling from either end: pull-down maps to PULL_DOWN (reload) and pull-up
		// to PULL_UP (append).
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnPullEventListener(new OnPullEventListenerImpl(tvNoDataView));
		ILoadingLayout endLabels = pullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(context.getString(R.string.ab_pull_up_to_load_more));
		pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
						new RefreshTask(context, LoadType.PULL_DOWN)
								.execute();
					}

					@Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
						new RefreshTask(context, LoadType.PULL_UP)
								.execute();
					}

				});
	}

	/**
	 * 刷新UI
	 * 
	 * @param result
	 */
	private void updateUI(final TaskResult<T> result) {
        // The no-data text is toggled 220 ms later on the calling thread's looper, while the
        // subclass is told about the new data at once. Any status other than OK shows the text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvNoDataView
                        .setVisibility(result.getStatus() == TaskResult.Status.OK ? View.GONE : View.VISIBLE);
            }
        }, 220);
		notifyListDataChanged(result);
	}

	/**
	 * 通知数据列表数据已改变
	 * 
	 * @param taskResult
	 */
	protected abstract void notifyListDataChanged(TaskResult<T> taskResult);

	/**
	 * 从服务端获取数据
	 * 
	 * @param context
	 * @param appendMode
	 *            是否是加载更多，true：加载更多，false：重新加载
	 * @return
	 */
	protected abstract TaskResult<T> fetchData(Context context,
			boolean appendMode);

	/**
	 * 从网上加载数据线程
	 */
	private class RefreshTask extends AsyncTask<Boolean, Integer, TaskResult<T>> {
		private Context context;
		private LoadType loadType;

		public RefreshTask(Context context, LoadType type) {
			this.context = context;
			loadType = type;
		}

		@Override
		protected void onPreExecute() {
			// 网络不可用处理
			if (!CommUtil.judgeNetWorkStatus(context)) {
				Toast.makeText(context, getString(R.string.ab_network_error), Toast.LENGTH_SHORT)
						.show();
				if (loadType == LoadType.PULL_DOWN
						|| loadType == LoadType.PULL_UP) {
					pullToRefreshListView.onRefreshComplete();
				}
				cancel(true);

				return;
			}
			onRefreshListener.onBeforeRefresh(loadType);
		}

		@Override
		protected TaskResult<T> doInBackground(Boolean... params) {
			onRefreshListener.onRefreshing(loadType);
			// Only PULL_UP asks fetchData to append; PULL_DOWN and NORMAL reload.
			return fetchData(context, loadType == LoadType.PULL_UP);
		}

		@Override
		protected void onPostExecute(TaskResult<T> result) {
			onDataLoaded(result);
		}

		protected void onDataLoaded(TaskResult<T> result) {
			onRefreshListener.onAfterRefresh(loadType);

			// 结束刷新
			if (loadType == LoadType.PULL_DOWN
					|| loadType == LoadType.PULL_UP) {
				pullToRefreshListView.onRefreshComplete();
			}

			// An empty pull-up only shows "no more data" and keeps the list, while an empty reload
			// clears it through updateUI. An ERROR never touches the list and shows a toast only
			// when it carries a message.
			if (result.getStatus() == TaskResult.Status.EMPTY) {
				if (loadType == LoadType.PULL_UP) {	// 加载更多
					Toast.makeText(context, context.getString(R.string.ab_nomore_data),
							Toast.LENGTH_SHORT).show();
				} else {
					updateUI(result);
				}
			} else if (result.getStatus() == TaskResult.Status.OK) {
				updateUI(result);
			} else if (result.getStatus() == TaskResult.Status.ERROR) {
				if (!TextUtils.isEmpty(result.getMessage()))
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 数据刷新枚举
	 */
	public enum LoadType {
		PULL_DOWN, PULL_UP, NORMAL
	}

	/**
	 * 数据刷新接口
	 */
	public interface OnRefreshListener {

		void onBeforeRefresh(LoadType loadType);

		void onRefreshing(LoadType loadType);

		void onAfterRefresh(LoadType loadType);
	}
}
