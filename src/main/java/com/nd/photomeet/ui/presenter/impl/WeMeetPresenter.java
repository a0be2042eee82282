/*
 * Backs a pager of mutually-liked users. It keeps the list handed in by initData, appends later
 * pages fetched through MeetOperator, and tracks which entry is currently shown. Paging requests
 * run on an io thread and return to the main thread, with one Subscription field guarding against
 * overlapping loads. The current-item methods read mUserInfos at mCurrentPosition, so initData and
 * setCurrentPosition must come first.
 */
package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.sdk.dao.GeoMutualLoveListDao;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.presenter.BasePresenter;
import com.nd.photomeet.ui.view.impl.WeMeetView;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 相互喜欢的列表Presenter
 */
public class WeMeetPresenter extends BasePresenter<WeMeetView> {

    private MeetOperator mOperator;
    /**
     * The list from initData is kept by reference, so the addAll in loadMoreData also grows the
     * caller's list.
     */
    private List<UserInfo> mUserInfos;
    /**
     * Zero-based index into mUserInfos, used by every current-item method; it is not range-checked
     * here.
     */
    private int mCurrentPosition;
    private Subscription mLoadMoreDataSubscription;

    /**
     * Page size sent with each loadMoreData request.
     */
    public static final int REQUEST_LIMIT = 10;

    @Inject
    public WeMeetPresenter(MeetOperator pOperator) {
        mOperator = pOperator;
    }

    public void initData(List<UserInfo> pUserInfos) {
        mUserInfos = pUserInfos;
    }

    public void loadMoreData(final int pOffset, final long uid) {
        checkViewAttached();

        // While a page load is pending, further calls are ignored, so fast scrolling cannot
        // request the same offset twice.
        if (mLoadMoreDataSubscription == null) {
            mLoadMoreDataSubscription = Observable.create(new Observable.OnSubscribe<GeoMutualLoveListDao.Result>() {
                @Override
                public void call(Subscriber<? super GeoMutualLoveListDao.Result> pSubscriber) {
                    try {
                        GeoMutualLoveListDao.Result result = mOperator.getMutualLove(new GeoMutualLoveListDao.Param(pOffset, REQUEST_LIMIT), uid);
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onNext(result);
                            pSubscriber.onCompleted();
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onError(e);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GeoMutualLoveListDao.Result>() {
                        @Override
                        public void onCompleted() {
                            mLoadMoreDataSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures only clear the busy flag; the view is not told, and a later
                            // call may retry the load.
                            mLoadMoreDataSubscription = null;
                        }

                        @Override
                        public void onNext(GeoMutualLoveListDao.Result pResult) {
                            if (pResult != null) {
                                // Here size is the server's total count, not the length of this
                                // page.
                                int size = pResult.getCount();
                                List<UserInfo> userInfos = pResult.getUserInfos();
                                if (userInfos == null || userInfos.size() == 0) {
                                    return;
                                }
                                mUserInfos.addAll(userInfos);
                                getView().loadNextPageSuccess(userInfos);

                                // 对加载所有数据情况的判断.
                                if (size == (pOffset + userInfos.size())) {
                                    getView().loadAllData();
                                }
                            }
                        }
                    });
        }

    }

    public void setCurrentPosition(int pCurrentPosition) {
        mCurrentPosition = pCurrentPosition;
    }

    /**
     * 显示当前的位置指示器.
     */
    public void showCurrentIndicator() {
        // The position is shown one-based against the view's total, so index 0 of 12 items reads
        // "1/12".
        getView().showCurrentIndicator(String.format("%d/%d", mCurrentPosition + 1, getView().getTotalCount()));
    }

    /**
     * 显示当前列表项的信息
     */
    public void showCurrentInfo() {
        getView().showCurrentInfo(mUserInfos.get(mCurrentPosition));
    }

    public void gotoHomepage() {
        long userId = mUserInfos.get(mCurrentPosition).getmUid();
        getView().toHomePage(String.valueOf(userId));
    }

    public void sayHi() {
        // Chat opens in the view at once, before the server is notified, so the UI does not wait
        // on the network call below.
        final long toChatId = mUserInfos.get(mCurrentPosition).getmUid();
        getView().startChat(String.valueOf(toChatId));

        checkViewAttached();
        // This notification result is ignored; a DaoException is only printed and never reaches
        // the subscriber, and the subscription is not stored, so onViewDetach does not cancel it.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> pSubscriber) {
                try {
                    Object result = mOperator.chatToWho(PhotoMeetComponent.getUserId(), toChatId);
                    if (!pSubscriber.isUnsubscribed()) {
                        pSubscriber.onNext(result);
                    }
                } catch (DaoException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object pO) {
                        // 结果无需处理
                    }
                });
    }

    @Override
    public void onViewDetach() {
        // Unlike MyMeetPresenter, the base detach runs before the pending page load is cancelled.
        super.onViewDetach();
        if (mLoadMoreDataSubscription != null && !mLoadMoreDataSubscription.isUnsubscribed()) {
            mLoadMoreDataSubscription.unsubscribe();
        }
    }
}
