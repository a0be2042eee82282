/*
 * Runs a keyword group search through the IM SDK on the io scheduler and reports results, an error
 * message and completion to a view on the main thread. search stores its subscription so
 * cancelSearch can unsubscribe it, and each new search overwrites the stored one.
 */
package com.nd.module_im.group.presenter.impl;

import com.nd.module_im.R;
import com.nd.module_im.group.dagger.ActivityScope;
import com.nd.module_im.group.exception.GroupExceptionUtil;
import com.nd.module_im.group.presenter.ISearchGroupsPresenter;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupSearchType;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索群组presenter
 */
@ActivityScope
public class SearchGroupsPresenter implements ISearchGroupsPresenter {

    /**
     * Holds only the most recent search, so cancelSearch reaches that one alone.
     */
    private Subscription mSearchSubscription;
    private ISearchGroupsView mView;

    public SearchGroupsPresenter(ISearchGroupsView view){
        mView = view;
    }

    /**
     * 查询群组
     *
     * @param keyword 关键字
     */
    @Override
    public void search(String keyword) {
        // Only an empty string is rejected, and it returns without calling searchComplete. A null
        // keyword passes this check and is searched.
        if (keyword != null && keyword.length() <= 0) {
            mView.searchError(AppFactory.instance().getApplicationContext().getString(R.string.im_chat_group_search_error));
            return;
        }
        mSearchSubscription = searchGroups(keyword).subscribe(new Subscriber<List<Group>>() {
            @Override
            public void onCompleted() {
                mView.searchComplete();
            }

            @Override
            public void onError(Throwable e) {
                // The view gets searchComplete on the error path as well, so it finishes its
                // search state whether or not results came back.
                String msg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_search_result_nothing_group);
                mView.searchError(msg);
                mView.searchComplete();
            }

            @Override
            public void onNext(List<Group> groupList) {
                mView.searchResult(groupList);
            }
        });

    }

    /**
     * 搜索群组
     *
     * @param pKeyWord 关键字
     */
    private Observable<List<Group>> searchGroups(final String pKeyWord) {
        return Observable.create(new Observable.OnSubscribe<List<Group>>() {
            @Override
            public void call(Subscriber<? super List<Group>> subscriber) {
                try {
                    // Keyword search with the arguments 0 and 20, run synchronously on the io
                    // thread.
                    List<Group> results = _IMManager.instance.getMyGroups().searchGroup(GroupSearchType.GroupSearchByKeyword, pKeyWord, 0, 20);
                    // A null or empty result becomes an error carrying the not-found text, so
                    // searchResult never receives an empty list.
                    if (results == null || results.isEmpty()) {
                        subscriber.onError(new Throwable(AppFactory.instance().getApplicationContext().getString(R.string.im_chat_group_not_found_by_keyword)));
                    } else {
                        subscriber.onNext(results);
                    }
                } catch (ResourceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (DbException e) {
                    // A failed local search is told as an error too, as a ResourceException is.
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                // This is also reached after onError. RxJava passes on only the first terminal
                // event, so after an error this completion does not reach the view again.
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public void cancelSearch() {
        // Guards a cancel that comes before any search has started.
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
    }
}
