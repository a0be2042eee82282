/*
 * Shows the current user's birthday blessing history in a pull-to-refresh list. onCreate sets up
 * the toolbar and list, attaches the adapter and starts the first load. Each load fetches the
 * history on an IO thread, keyed by the current user's id, and hands the result back on the main
 * thread. There it fills the adapter or shows a toast. A flag drops any load requested while one
 * is running, and the stored subscription is ended at destroy.
 */
package com.nd.module_birthdaywishes.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.module_birthdaywishes.R;
import com.nd.module_birthdaywishes.common.utils.BirthdayWishesExceptionUtils;
import com.nd.module_birthdaywishes.controller.common.BirthdayWishesFactory;
import com.nd.module_birthdaywishes.model.BirthdayWishesBlessCounts;
import com.nd.module_birthdaywishes.view.adapter.BirthdayWishesHistoryListAdapter;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 生日祝福 历史
 */

public class BirthdayWishesHistoryActivity extends BaseBirthdayWishesActivity {

    /**
     * Set on the main thread when a load starts and cleared there by both result callbacks. While
     * it is true, new load requests are ignored.
     */
    private boolean mIsGettingData;
    private Toolbar mToolbar;
    private PullToRefreshListView mPtlv_history_list;
    private BirthdayWishesHistoryListAdapter mAdapter;
    /** The running load, ended at destroy so that its result does not reach a gone screen. */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent, because findViewById would return null
        // without it.
        setContentView(R.layout.birthdaywishes_activity_history);

        // The order matters: initComponent finds the list that initEvent and initComponentValue
        // then use, and initComponentValue starts the first load.
        initComponent();
        initEvent();
        initComponentValue();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.birthdaywishes_history);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPtlv_history_list = (PullToRefreshListView) findViewById(R.id.ptlv_history_list);
    }

    /**
     * 初始化绑定事件
     */
    private void initEvent() {
        mPtlv_history_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always loads as a refresh, so it also opens the progress dialog and
                // passes isRefresh=true to the adapter.
                getBirthdayWishesBlessLogs(true);
            }
        });
    }

    /**
     * 初始化组件的值
     */
    private void initComponentValue() {
        // The adapter is created only once and reused if this method runs again.
        if (mAdapter == null) {
            mAdapter = new BirthdayWishesHistoryListAdapter(this);
        }
        mPtlv_history_list.setAdapter(mAdapter);

        getBirthdayWishesBlessLogs(true);
    }

    /**
     * 获取生日祝福日志记录
     */
    private void getBirthdayWishesBlessLogs(final boolean isRefresh) {
        // A request made while a load is running is dropped, not queued. The running load's
        // callbacks still call refreshComplete, which ends the pull spinner.
        if (!mIsGettingData) {
            mIsGettingData = true;
            ProgressDialog progressDialog = null;
            if (isRefresh) {
                // The dialog is shown only for refreshes and can be cancelled by the user, but
                // cancelling it does not stop the load.
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.birthdaywishes_get_history_list), getResources()
                        .getString(R.string.birthdaywishes_get_history_list_ing), false, true);
            }
            // The anonymous callbacks need a final copy of the dialog; it is null when isRefresh
            // is false, so both callbacks null-check it.
            final ProgressDialog finalProgressDialog = progressDialog;
            mSubscription = Observable.create(new Observable.OnSubscribe<BirthdayWishesBlessCounts>() {

                /**
                 * 生日祝福记录
                 */
                private BirthdayWishesBlessCounts blessCounts;

                @Override
                public void call(Subscriber<? super BirthdayWishesBlessCounts> subscriber) {
                    // If the account lookup throws, uid stays 0, and the request is still sent
                    // with "0" as the user id.
                    long uid=0;
                    try {
                        uid = UCManager.getInstance().getCurrentUser().getUserInfo().getUid();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    try {
                        // This blocking call runs on an IO thread because of
                        // subscribeOn(Schedulers.io()).
                        blessCounts = BirthdayWishesFactory.instance.getTaskBirthdayOperator().getBirthdayWishesHistory(String.valueOf(uid));
                        if (blessCounts != null) {
                            subscriber.onNext(blessCounts);
                        } else {
                            // A null result is turned into an error, so the error callback shows
                            // the failure instead of the success callback doing nothing.
                            subscriber.onError(new Throwable(getString(R.string.birthdaywishes_get_history_list)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    } finally {
                        // onCompleted is sent whether onNext or onError was sent, but subscribe is
                        // given no completion action, so nothing is done on it here.
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BirthdayWishesBlessCounts>() {
                @Override
                public void call(BirthdayWishesBlessCounts data) {
                    if (finalProgressDialog != null) {
                        finalProgressDialog.dismiss();
                    }
                    // The flag is cleared on the main thread, so the next pull can start a new
                    // load.
                    mIsGettingData = false;
                    refreshComplete();
                    if (data != null) {
                        // When the result is not available, the adapter is left unchanged, and the
                        // toast text depends on whether this was a refresh.
                        if (data.isAvailable()) {
                            mAdapter.setData(data.getItems(), isRefresh);
                        } else {
                            if (isRefresh) {
                                Toast.makeText(BirthdayWishesHistoryActivity.this, getString(R.string.birthdaywishes_no_history_data), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BirthdayWishesHistoryActivity.this, getString(R.string.birthdaywishes_no_more_history_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (finalProgressDialog != null) {
                        finalProgressDialog.dismiss();
                    }
                    mIsGettingData = false;
                    refreshComplete();
                    // The helper gets the failure text for the throwable, with the resource passed
                    // here as a fallback. An empty message shows no toast.
                    String msg = BirthdayWishesExceptionUtils.getExceptionMessage(BirthdayWishesHistoryActivity.this, throwable, R.string.birthdaywishes_get_history_list_fail);
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(BirthdayWishesHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 刷新完成
     */
    private void refreshComplete() {
        if (mPtlv_history_list != null) {
            mPtlv_history_list.onRefreshComplete();
            // The mode is reset to pull-from-start after every load, so only pull-down refresh is
            // offered.
            mPtlv_history_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending result from reaching the callbacks after the adapter is
        // destroyed and set to null below.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        mAdapter = null;
        super.onDestroy();
    }
}
