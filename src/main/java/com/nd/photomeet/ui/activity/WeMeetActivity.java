/*
 * Pages through the mutual likes one user per page. It starts from the list, total, position and
 * all-loaded flag that start puts into the Intent. Every page change goes through showPosition,
 * which passes the position to WeMeetPresenter, has it publish the indicator and current user
 * through the WeMeetView callbacks, and asks for more once the last loaded page is reached.
 * loadNextPageSuccess appends new pages to WeMeetPageAdapter, and loadAllData stops further
 * requests.
 */
package com.nd.photomeet.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.adapter.WeMeetPageAdapter;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.HeadActivity;
import com.nd.photomeet.ui.presenter.impl.WeMeetPresenter;
import com.nd.photomeet.ui.util.UiUtil;
import com.nd.photomeet.ui.view.impl.WeMeetView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 相互喜欢的人：逐页显示照片和信息，翻到已加载的最后一页时加载下一页
 */
public class WeMeetActivity extends HeadActivity implements WeMeetView, ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys written by start and read back in onCreate; the two must stay in step.
     */
    public static final String EXTRA_USERS = "users";
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ALL_LOADED = "all_loaded";

    @Inject
    WeMeetPresenter mPresenter;

    private ViewPager mViewPager;
    private WeMeetPageAdapter mAdapter;
    private ArrayList<UserInfo> mUserInfos;
    private int mTotal;
    private boolean mIsAllLoaded;

    public static void start(Context pContext, ArrayList<UserInfo> pFirstPage, int pTotal, int pPosition, boolean pAllLoaded) {
        Intent starter = new Intent(pContext, WeMeetActivity.class);
        starter.putParcelableArrayListExtra(EXTRA_USERS, pFirstPage);
        starter.putExtra(EXTRA_TOTAL, pTotal);
        starter.putExtra(EXTRA_POSITION, pPosition);
        starter.putExtra(EXTRA_ALL_LOADED, pAllLoaded);
        pContext.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomeet_activity_we_meet);
        // The presenter is attached before it is given the list or asked to show anything.
        mPresenter.onViewAttach(this);
        mUserInfos = getIntent().getParcelableArrayListExtra(EXTRA_USERS);
        // A missing extra gives an empty pager; then no page is shown and onCreate requests no
        // further page.
        if (mUserInfos == null) {
            mUserInfos = new ArrayList<>();
        }
        // Without a total extra, the total defaults to the list size, e.g. 5 users give a total of
        // 5.
        mTotal = getIntent().getIntExtra(EXTRA_TOTAL, mUserInfos.size());
        mIsAllLoaded = getIntent().getBooleanExtra(EXTRA_ALL_LOADED, false);
        mPresenter.initData(mUserInfos);

        mAdapter = new WeMeetPageAdapter(getSupportFragmentManager());
        mAdapter.setData(mUserInfos);
        mViewPager = (ViewPager) findViewById(R.id.vp_we_meet);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        if (!mUserInfos.isEmpty()) {
            // The requested position is clamped to the last loaded page, e.g. position 7 with 5
            // users opens page 4.
            int position = Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), mUserInfos.size() - 1);
            mViewPager.setCurrentItem(position, false);
            showPosition(position);
        }
    }

    private void showPosition(int pPosition) {
        mPresenter.setCurrentPosition(pPosition);
        mPresenter.showCurrentIndicator();
        mPresenter.showCurrentInfo();
        // More users are requested only from the last loaded page, using the loaded count as
        // offset. For example, with 10 users loaded and page 9 shown, this calls loadMoreData(10,
        // uid). After loadAllData nothing more is requested.
        if (!mIsAllLoaded && pPosition == mUserInfos.size() - 1) {
            mPresenter.loadMoreData(mUserInfos.size(), PhotoMeetComponent.getUserId());
        }
    }

    /** 打开当前这位的个人主页 */
    public void gotoHomePage() {
        mPresenter.gotoHomepage();
    }

    /** 和当前这位打招呼 */
    public void sayHi() {
        mPresenter.sayHi();
    }

    @Override
    public void onPageSelected(int position) {
        showPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void loadNextPageSuccess(List<UserInfo> pUserInfos) {
        // Appends the fetched users as new pages after the loaded ones.
        mAdapter.addData(pUserInfos);
    }

    @Override
    public void loadAllData() {
        mIsAllLoaded = true;
    }

    @Override
    public void showCurrentIndicator(String pIndicator) {
        // The indicator text built by the presenter becomes the head title.
        setHeadTitle(pIndicator);
    }

    @Override
    public int getTotalCount() {
        // The total from the Intent, not the number of users loaded so far.
        return mTotal;
    }

    @Override
    public void showCurrentInfo(UserInfo pUserInfo) {
        // 照片和姓名、年级等信息由当前页的WeMeetPageFragment显示
    }

    @Override
    public void toHomePage(String pUid) {
        UiUtil.toHomePage(this, pUid);
    }

    @Override
    public void startChat(String pUid) {
        UiUtil.startChat(this, pUid);
    }

    @Override
    protected void setComponent(PhotoMeetCmp photoMeetCmp) {
        getActivityComponent().inject(this);
    }

    @Override
    protected boolean isGuideViewShow() {
        return false;
    }

    @Override
    protected View getGuideView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the presenter, pairing the attach in onCreate.
        mPresenter.onViewDetach();
    }
}
