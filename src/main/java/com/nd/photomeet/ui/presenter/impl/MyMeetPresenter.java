/*
 * Drives the screen that shows how many users like the current user and the list of mutual likes.
 * Each request calls MeetOperator on an RxJava io thread and delivers the result, or a
 * DaoException, to a Subscriber on the Android main thread, which then updates MyMeetView. A
 * Subscription field per request acts as a busy flag, so a second call while one is running does
 * nothing. The flag is cleared when the request completes or fails, and onViewDetach cancels
 * anything still running.
 */
package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.sdk.dao.GeoAdmirersCountDao;
import com.nd.photomeet.sdk.dao.GeoMutualLoveListDao;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.presenter.BasePresenter;
import com.nd.photomeet.ui.util.UiUtil;
import com.nd.photomeet.ui.view.impl.MyMeetView;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 心动相遇Presenter
 */
public class MyMeetPresenter extends BasePresenter<MyMeetView> {

    /**
     * Non-null while the mutual-love request is in flight; getMutualLove checks it to skip
     * duplicate requests, and onCompleted or onError clears it.
     */
    private Subscription getMutualLoveSubscription;
    private Subscription getAdmirersCountSubscription;
    /**
     * Threshold used when collecting user ids for saveNewData: lists longer than this keep only
     * the first MORE_ITEM_SHOW - 1 ids.
     */
    public static final int MORE_ITEM_SHOW = 5;
    private MeetOperator mOperator;



    @Inject
    public MyMeetPresenter(MeetOperator pOperator) {
        mOperator = pOperator;
    }



    /**
     * 获取喜欢我的人的人数
     *
     * @param pUserId pId
     */
    public void getAdmirersCount(final long pUserId) {
        // Only one admirers-count request may run at a time; repeated calls while one is pending
        // are ignored.
        if (getAdmirersCountSubscription == null) {
            getView().loadingLoveMeCount();
            // The DAO call runs inside the OnSubscribe on Schedulers.io(), so the blocking lookup
            // stays off the main thread.
            getAdmirersCountSubscription = Observable.create(new Observable.OnSubscribe<GeoAdmirersCountDao.Result>() {
                @Override
                public void call(Subscriber<? super GeoAdmirersCountDao.Result> pSubscriber) {
                    try {
                        GeoAdmirersCountDao.Result result = mOperator.getAdmirersCount(pUserId);
                        // Results are dropped if the subscriber was cancelled, for example by
                        // onViewDetach, so no view callback fires after detach.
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
                    .subscribe(new Subscriber<GeoAdmirersCountDao.Result>() {
                        @Override
                        public void onCompleted() {
                            // Clearing the field here lets the next getAdmirersCount call start a
                            // fresh request.
                            getAdmirersCountSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            getAdmirersCountSubscription = null;
                            // Errors flagged by UiUtil.isInformDialogShow show the exit dialog and
                            // empty state instead of the ordinary load-error message.
                            if (UiUtil.isInformDialogShow(e)) {
                                getView().showInformExitDialog();
                                getView().informEmpty();
                            } else if (getView()!= null) {
                                getView().errorLoadLoveMeCount(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(GeoAdmirersCountDao.Result pResult) {
                            getView().completeLoadLoveMeCount();
                            // A null result or a count of zero or less is shown as the empty
                            // state, so a count of 0 never reaches showLoveMeCount.
                            if (pResult != null && pResult.getCount() > 0) {
                                getView().showLoveMeCount(pResult.getCount());
                            } else {
                                getView().emptyLoveMeCount();
                            }
                        }
                    });
        }
    }


    /**
     * 相互喜欢的人的列表
     *
     * @param pUserId pid
     */
    public void getMutualLove(final long pUserId) {
        // Same single-request guard as getAdmirersCount, using its own field so both requests can
        // run side by side.
        if (getMutualLoveSubscription == null) {
            getView().loadingMutualLove();
            getMutualLoveSubscription = Observable.create(new Observable.OnSubscribe<GeoMutualLoveListDao.Result>() {
                @Override
                public void call(Subscriber<? super GeoMutualLoveListDao.Result> pSubscriber) {
                    try {
                        // The default Param is used here, so paging is left to the DAO defaults;
                        // WeMeetPresenter passes an explicit offset and limit when loading later
                        // pages.
                        GeoMutualLoveListDao.Result result = mOperator.getMutualLove(new GeoMutualLoveListDao.Param(), pUserId);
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
                            getMutualLoveSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            getMutualLoveSubscription = null;
                            if (UiUtil.isInformDialogShow(e)) {
                                getView().showInformExitDialog();
                                getView().informEmpty();
                            } else if (getView() != null) {
                                String message = e.getMessage();
                                // A message equal to the text "null" is turned into an empty
                                // string so the view does not display the word null.
                                if ("null".equals(message)) {
                                    message = "";
                                }
                                getView().errorLoadMutualLove(message);
                            }
                        }

                        @Override
                        public void onNext(GeoMutualLoveListDao.Result pResult) {
                            // Loading is marked complete before the result is checked, so every
                            // onNext ends the loading state, even on the early return below.
                            getView().completeLoadMutualLove();
                            if (pResult != null && pResult.getCount() > 0) {
                                List<UserInfo> userInfos = pResult.getUserInfos();
                                // When the count is positive but no users came back, the method
                                // returns after completing loading, without calling
                                // emptyMutualLove or showing anything.
                                if (userInfos == null || userInfos.size() == 0) {
                                    return;
                                }
                                int size = userInfos.size();
                                getView().showMutualLoveCount(pResult.getCount());
                                getView().showMutualLove(pResult.getUserInfos());

                                // If the total count equals the number of users returned, nothing
                                // is left to page in; for example, a count of 3 with 3 users tells
                                // the view everything is loaded.
                                if (pResult.getCount() == size) {
                                    getView().loadAllMutualLoveData();
                                }

                                // 取得新数据的UserIds.
                                if (MORE_ITEM_SHOW < size) {
                                    // For example, 8 users gives size 4, so only the first four
                                    // ids are joined, while exactly 5 users keeps all five ids.
                                    size = MORE_ITEM_SHOW - 1;
                                }
                                // Builds a comma-separated id string with no trailing comma; users
                                // with ids 7, 9 and 12 give "7,9,12".
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    stringBuilder.append(userInfos.get(i).getmUid());
                                    if (i != size - 1) {
                                        stringBuilder.append(",");
                                    }
                                }

                                getView().saveNewData(stringBuilder.toString());
                            } else {
                                getView().emptyMutualLove();
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewDetach() {
        // Both pending requests are cancelled before the base class detaches the view, so no
        // subscriber callback arrives for a detached view.
        if (getAdmirersCountSubscription != null && !getAdmirersCountSubscription.isUnsubscribed()) {
            getAdmirersCountSubscription.unsubscribe();
        }

        if (getMutualLoveSubscription != null && !getMutualLoveSubscription.isUnsubscribed()) {
            getMutualLoveSubscription.unsubscribe();
        }
        super.onViewDetach();
    }
}
