/*
 * Shows the users who liked one photo, loading them page by page. onCreate sets up the toolbar and
 * the RecyclerView with its adapter, then asks the presenter for the first page using the
 * "photo_id" extra. When the adapter calls onRefresh, the presenter is asked for the next page at
 * an offset equal to the number of users already shown. Each page comes back through
 * refreshMoreAdmirers. There, praise entries are resolved to User objects on an io thread, and
 * users not yet shown are appended to mList on the main thread.
 */
package com.nd.module_cloudalbum.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.nd.module_cloudalbum.R;
import com.nd.module_cloudalbum.sdk.bean.Praise;
import com.nd.module_cloudalbum.sdk.model.ResultGetPraise;
import com.nd.module_cloudalbum.ui.adapter.AllAdimirersListAdapter;
import com.nd.module_cloudalbum.ui.presenter.CloudalbumAllAdmirersListPresenter;
import com.nd.module_cloudalbum.ui.presenter.impl.CloudalbumAllAdmirersListPresenterImpl;
import com.nd.module_cloudalbum.ui.util.ToastUtils;
import com.nd.sdp.android.common.res.CommonBaseCompatActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudalbumAllAdmirersListActivity extends CommonBaseCompatActivity implements View.OnClickListener, AllAdimirersListAdapter.OnRefreshListener, CloudalbumAllAdmirersListPresenter.View {

    // 默认加载的点赞人数总数
    public static final int CLOUDALBUM_DEFAULT_LOAD_ADMIRERS_COUNT = 20;
    CloudalbumAllAdmirersListPresenterImpl mPresenter;
    private Toolbar mToolbar;
    private String mPhotoId;
    /**
     * Users shown in the list, in arrival order. This same instance is passed to the adapter, so
     * it is only appended to, and each append is followed by a notify call.
     */
    private List<User> mList = new ArrayList<User>();
    private RecyclerView mRvLikedPersons;

    private View mListContainer;
    private AllAdimirersListAdapter mAdapter;
    // subscription
    private Subscription addUserSubscription;

    /**
     * Uids of users already in mList, rebuilt before each lookup.
     */
    private List<Long> mUserIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudalbum_activity_all_admirers_list);
        initToolbar();
        initView();
        // initData must run after initView, because the adapter is built with mRvLikedPersons and
        // attached to it.
        initData();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitle(R.string.cloudalbum_portrait_all_admirers);
        // Clicks on this view go to onClick, while the toolbar's up arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        findViewById(R.id.home).setOnClickListener(this);
    }

    private void initView() {
        mListContainer = findViewById(R.id.layout_list_container);
        mRvLikedPersons = (RecyclerView) findViewById(R.id.lv_liked_persons);
        mRvLikedPersons.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // If the extra is absent, mPhotoId is null and is passed on to the presenter unchanged.
        mPhotoId = getIntent().getStringExtra("photo_id");
        mAdapter = new AllAdimirersListAdapter(this, mRvLikedPersons, CLOUDALBUM_DEFAULT_LOAD_ADMIRERS_COUNT, mList);
        mAdapter.setOnRefreshListener(this);
        mRvLikedPersons.setAdapter(mAdapter);
        mPresenter = new CloudalbumAllAdmirersListPresenterImpl(this);
        loadAdmirersData();
    }

    /**
     * 显示或者隐藏加载提示
     *
     * @param pIsShow 是否显示加载提示
     */
    public void hideOrShowLoadingMoreView(boolean pIsShow) {
        // To show the loading row, an insert at the current count is announced and the list
        // scrolls to the last position; to hide it, the last position is announced as removed.
        if (pIsShow) {
            mAdapter.notifyItemInserted(mAdapter.getItemCount());
            mRvLikedPersons.scrollToPosition(mAdapter.getItemCount() - 1);
        } else {
            mAdapter.notifyItemRemoved(mAdapter.getItemCount() - 1);
        }
    }

    private void loadAdmirersData() {
        mPresenter.getAllAdmirersData(mPhotoId);
    }

    /**
     * 查询点赞用户信息，并把未在列表中的用户加入列表
     *
     * @param pAllAdmirers 点赞数据
     */
    private void addUser(final ResultGetPraise pAllAdmirers) {
        // Captured before the lookup so the insert starts where the list ended: with 20 users
        // shown and 5 new ones found, notifyItemRangeInserted(20, 5) is called.
        final int positionStart = mList.size();
        // A null result or a total of 0 starts no lookup and leaves the list unchanged.
        if (pAllAdmirers != null && pAllAdmirers.getTotal() > 0) {
            // Rebuilt from mList on every page so that users already shown are skipped, while
            // duplicates within one page are not filtered. Done here on the main thread, which
            // changes mList; the lookup on the io thread reads only the copy.
            mUserIds.clear();
            for (User user : mList) {
                mUserIds.add(user.getUid());
            }
            final List<Long> userIds = new ArrayList<>(mUserIds);
            addUserSubscription = Observable.create(new Observable.OnSubscribe<List<User>>() {
                @Override
                public void call(Subscriber<? super List<User>> subscriber) {
                    List<User> users = new ArrayList<>();
                    try {
                        User user = new User();
                        for (Praise praise : pAllAdmirers.getItems()) {
                            user = UCManager.getInstance().getUserById(
                                    Long.parseLong(praise.getUri()), null);
                            if(!userIds.contains(user.getUid())){
                                users.add(user);
                            }
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(users);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<User>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<User> users) {
                            // Runs on the main thread because of observeOn. The adapter's item
                            // count is updated before the range insert is announced, so the
                            // adapter reports the new size when notified.
                            mList.addAll(users);
                            mAdapter.updateDetailItemCount(mList.size());
                            mAdapter.notifyItemRangeInserted(positionStart, users.size());
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed after onBackPressed; all other keys go to the default
        // handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home) {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the activity, and the superclass result is still returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh(RecyclerView pRecyclerView) {
        mAdapter.setRefreshState(true);
        hideOrShowLoadingMoreView(true);
        // The offset stays -1 while the list is empty; otherwise it is the count already shown, so
        // with 40 users shown the next request starts at 40.
        int offset = -1;
        int userCount = mList.size();
        if (userCount > 0) {
            offset = userCount;
        }
        mPresenter.refreshAdmirersData(mPhotoId, offset);
    }

    @Override
    public void refreshMoreAdmirers(ResultGetPraise pAllAdmirers) {
        // The loading row is removed only if an onRefresh is pending. A page that arrives without
        // one leaves the rows as they are.
        if (mAdapter.isRefreshing()) {
            hideOrShowLoadingMoreView(false);
            mAdapter.setRefreshState(false);
        }
        if (pAllAdmirers != null) {
            int total = pAllAdmirers.getTotal();
            // The total is passed to the adapter before the new users are appended.
            mAdapter.updateTotalPersonsCount(total);
            addUser(pAllAdmirers);
        }
    }

    @Override
    public void toast(String pMessage) {
        ToastUtils.display(this, pMessage);
    }

    @Override
    public void toast(int pStringRes) {
        ToastUtils.display(this, pStringRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending lookup is unsubscribed before mList is set to null, so a late onNext does
        // not append to a null list.
        mPresenter.onDestroy();
        if (addUserSubscription != null) {
            addUserSubscription.unsubscribe();
        }
        if(mList != null){
            mList.clear();
            mList = null;
        }
        if(mUserIds != null){
            mUserIds.clear();
            mUserIds = null;
        }
    }
}
