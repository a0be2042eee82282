/*
 * Connects the photo-meet feature to the app framework. It maps page names to three activities,
 * and it starts background requests whose results are cached through PreferenceUtil. The requests
 * run on sign-in, or on the first activity start after a user is signed in. afterInit registers
 * the activity lifecycle observer, and onDestroy unregisters it and unsubscribes any pending
 * request. The access request reads the static sUid through getUserId when it runs, and
 * getLoginUserInfo reads it once when called. A successful session response overwrites sUid. The
 * session and tip requests skip starting while their subscription field is still set, whereas the
 * access and user-info requests replace their field unconditionally.
 */
package com.nd.photomeet;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.photomeet.photo.PhotoChooseActivity;
import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.sdk.MeetOperatorImpl;
import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.dao.GeoSystemConfigDao;
import com.nd.photomeet.sdk.entity.Session;
import com.nd.photomeet.sdk.entity.SystemConfig;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.activity.EncounterActivity;
import com.nd.photomeet.ui.activity.MyMeetActivity;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.photomeet.ui.util.TimeUtil;
import com.nd.photomeet.ui.util.UiUtil;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.businessInterface.IActivityLifeCycle;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoMeetComponent extends ComponentBase {

    public static final String TAG = "PhotoMeetComponent";
    public static final String PAGE_MAIN = "meet";
    public static final String SET_PHOTO = "setPhoto";
    public static final String PAGE_MY_MEET = "myMeet";
    /**
     * 0 until getUserId or a session response sets it, and again on each sign-in; requests take it
     * through getUserId.
     */
    private static long sUid;
    /**
     * Set from UiUtil.isInformDialogShow when a session request fails, and reset to false by a
     * successful session response.
     */
    public static boolean sIsInformed = false;
    /**
     * Stays non-null from the start of a session request until its onCompleted or onError runs;
     * while it is set, getSessionInfo starts nothing new.
     */
    private Subscription mSessionSubscription;
    /**
     * Makes the startup fetches in onStarted run once per component instance, and only after a
     * user is signed in.
     */
    private boolean mHasInit = false;
    private Subscription mRecordAccessSubscription;
    private Subscription mLoginUserSubscription;
    private Subscription mNobodyLikesTipSubscription;
    private Subscription mMatchSuccessSubscription;

    private IActivityLifeCycle mIActivityLifeCycle = new IActivityLifeCycle() {
        @Override
        public String getName() {
            return PhotoMeetComponent.class.getName();
        }

        @Override
        public void onCreated(Context context) {
        }

        @Override
        public void onStarted(Context context) {
            // If no user is signed in yet, mHasInit stays false and the next activity start tries
            // again.
            if (!mHasInit && UCManager.getInstance().getCurrentUser() != null) {
                getTipContent();
                getSessionInfo();
                mHasInit = true;
            }
        }

        @Override
        public void onResumed(Context context) {

        }

        @Override
        public void onPaused(Context context) {

        }

        @Override
        public void onStopped(Context context) {
        }

        @Override
        public void onDestroyed(Context context) {

        }
    };

    @Override
    public void onInit() {

    }

    @Override
    public void afterInit() {
        super.afterInit();
        // Hands this component's environment to the PhotoMeet singleton.
        PhotoMeet.instance.setEnvironment(getEnvironment());
        /**
         * 注册Activity生命周期之
         */
        AppFactory.instance().registerLifeCycleObserver(mIActivityLifeCycle, true);
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        // A null context, a null uri or an unknown page name opens nothing.
        if (context == null || pageUri == null) {
            return;
        }
        String pageName = pageUri.getPageName();
        Logger.i(TAG, "goPage, pageName: " + pageName);
        // Unlike getPage, this match is case-sensitive, so a name such as "Meet" resolves in
        // getPage but opens nothing here.
        if (PAGE_MAIN.equals(pageName)) {
            EncounterActivity.start(context);
        } else if (SET_PHOTO.equals(pageName)) {
            PhotoChooseActivity.start(context);
        } else if (PAGE_MY_MEET.equals(pageName)) {
            MyMeetActivity.start(context);
        }
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        if (pageUri == null) {
            return null;
        }
        String pageName = pageUri.getPageName();
        Logger.i(TAG, "getPage, pageName: " + pageName);
        Class clazz = null;
        if (PAGE_MAIN.equalsIgnoreCase(pageName)) {
            clazz = EncounterActivity.class;
        } else if (PhotoMeetComponent.SET_PHOTO.equals(pageName)) {
            clazz = PhotoChooseActivity.class;
        } else if (PhotoMeetComponent.PAGE_MY_MEET.equals(pageName)) {
            clazz = MyMeetActivity.class;
        }
        // The framework receives the activity's canonical class name, or null for an unknown name.
        return clazz != null ? new PageWrapper(clazz.getCanonicalName()) : null;
    }

    @Override
    public void loginEvent(MapScriptable para) {
        // Clearing sUid makes getUserId read the newly signed-in user. It has to come before the
        // calls below, because they obtain the uid through getUserId.
        sUid = 0;
        getLoginUserInfo();
        // This call does nothing while an earlier session request is still pending, and
        // getTipContent refetches only when its cache rules call for it.
        getSessionInfo();
        recordUserAccess();
        getTipContent();
    }

    private void recordUserAccess() {
        mRecordAccessSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Map<String, Object> params = new HashMap<>();
                // getUserId is called on the io thread when the request runs, so the uid sent is
                // whatever sUid holds at that moment.
                params.put("user_id", getUserId());
                MeetOperator operator = new MeetOperatorImpl();
                try {
                    String result = operator.uploadUserAccessAction(params);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                mRecordAccessSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                mRecordAccessSubscription = null;
            }

            @Override
            public void onNext(String s) {
                mRecordAccessSubscription = null;
            }
        });
    }

    @Override
    public void goPageForResult(PageUri pageUri, ICallBackListener iCallBackListener) {

    }

    private void getTipContent() {
        // Tips are refetched in three cases: nothing has been fetched yet (stored time 0), the
        // phone locale differs from the stored one, or TimeUtil counts at least one day since the
        // last fetch. For example, a stored "zh_CN" with a current "en_US" refetches even a minute
        // after the last fetch.
        long lastUpdateUnixTime = PreferenceUtil.read(getContext(), "update_system_config_content", 0L);
        long currentUnixTime = TimeUtil.getCurrentUnixTime();
        String lastLocale = PreferenceUtil.read(getContext(), "system_locale", "");
        String currentLocale = UiUtil.getPhoneLocale();
        if (0 == lastUpdateUnixTime
                || !lastLocale.equals(currentLocale)
                || TimeUtil.getDayBetweenMillis(lastUpdateUnixTime, currentUnixTime) >= 1) {

            //配置内容大于一天或者系统语言变更时更新配置内容
            PreferenceUtil.write(getContext(), "system_locale", currentLocale);
            // Time and locale are saved before the requests finish, so a failed fetch is not
            // repeated until one of the conditions above holds again.
            PreferenceUtil.write(getContext(), "update_system_config_content", currentUnixTime);
            getNobodyLikesTip();
            getMatchSuccessTip();
        }
    }

    public static long getUserId() {
        // The signed-in user's uid is cached on first use; while sUid is 0, every call asks
        // UCManager again.
        if (0 == sUid) {
            sUid = UCManager.getInstance().getCurrentUser().getUser().getUid();
        }
        return sUid;
    }

    private void getSessionInfo() {
        // An in-flight session request makes this call a no-op, which avoids duplicate requests
        // when sign-in and activity start happen close together.
        if (null == mSessionSubscription) {
            mSessionSubscription = Observable.create(new Observable.OnSubscribe<Session>() {
                @Override
                public void call(Subscriber<? super Session> pSubscriber) {
                    try {
                        MeetOperatorImpl meetOperator = new MeetOperatorImpl();
                        Session session = meetOperator.getSessionInfo();
                        // A result is emitted only if the subscriber is still subscribed, so an
                        // unsubscribe from onDestroy during the network call drops it.
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onNext(session);
                            pSubscriber.onCompleted();
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onError(e);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Session>() {
                @Override
                public void onCompleted() {
                    mSessionSubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    // The same flag is sent by local broadcast under "inform_status" with action
                    // "inform_status_receive_action". Clearing the field afterwards lets the next
                    // call retry.
                    sIsInformed = UiUtil.isInformDialogShow(e);
                    //广播举报状态
                    Intent intent = new Intent();
                    intent.putExtra("inform_status", UiUtil.isInformDialogShow(e));
                    intent.setAction("inform_status_receive_action");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    mSessionSubscription = null;
                }

                @Override
                public void onNext(Session pSession) {
                    sIsInformed = false;
                    // The server's uid replaces sUid and prefixes the stored keys; for example,
                    // uid 1001 stores "1001_photo_meet_session" and "1001_photo_meet_path".
                    sUid = pSession.getUid();
                    PreferenceUtil.write(getContext(), sUid + "_photo_meet_session",
                            pSession.getSession());
                    PreferenceUtil.write(getContext(), sUid + "_photo_meet_path",
                            pSession.getPath());

                }
            });
        }
    }

    private void getLoginUserInfo() {
        // The user signed in now, taken before any later sign-in or session answer changes sUid.
        final long uid = getUserId();
        mLoginUserSubscription = Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(Subscriber<? super UserInfo> subscriber) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", uid);
                try {
                    MeetOperatorImpl meetOperator = new MeetOperatorImpl();
                    // If getUserInfo throws, nothing is emitted and the exception is only logged.
                    UserInfo innerUserInfo = meetOperator.getUserInfo(params);
                    subscriber.onNext(innerUserInfo);
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {
                mLoginUserSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                mLoginUserSubscription = null;
            }

            @Override
            public void onNext(UserInfo userInfo) {
                // A null result writes nothing.
                if (userInfo != null) {
                    // Keys use the uid the request was built for, not sUid as it is when the
                    // result arrives.
                    PreferenceUtil.write(getContext(), uid + "_login_user_dentry_id", userInfo.getmDentryId());
                    PreferenceUtil.write(getContext(), uid + "_login_user_gender", userInfo.getmGender());
                }
            }
        });
    }

    /**
     * 获取无人喜欢提示文案
     */
    private void getNobodyLikesTip() {
        // An in-flight request makes this call a no-op, and the field is cleared by onCompleted or
        // onError.
        if (null == mNobodyLikesTipSubscription) {
            mNobodyLikesTipSubscription = Observable.create(new Observable.OnSubscribe<SystemConfig>() {
                @Override
                public void call(Subscriber<? super SystemConfig> pSubscriber) {
                    try {
                        MeetOperatorImpl meetOperator = new MeetOperatorImpl();
                        // The request uses the current phone locale, the same locale that
                        // getTipContent just stored.
                        SystemConfig systemConfig =
                                meetOperator.getSystemConfig(GeoSystemConfigDao.SystemConfigKey.TIP_CONTENT, UiUtil.getPhoneLocale());
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onNext(systemConfig);
                            pSubscriber.onCompleted();
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onError(e);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<SystemConfig>() {
                @Override
                public void onCompleted() {
                    mNobodyLikesTipSubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    mNobodyLikesTipSubscription = null;
                    Logger.e(TAG, e.getMessage());
                }

                @Override
                public void onNext(SystemConfig pSystemConfig) {
                    // A null config or an empty value leaves any previously cached text in place.
                    if (pSystemConfig != null) {
                        String content = pSystemConfig.getValue();
                        if (!TextUtils.isEmpty(content)) {
                            PreferenceUtil.write(getContext(), "nobody_likes_tip_content", content);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取匹配成功文案
     */
    private void getMatchSuccessTip(){
        if (null == mMatchSuccessSubscription){
            // Follows the same flow as getNobodyLikesTip, but asks for MEET_SUCCESS_CONTENT and
            // stores the text under "match_success_tip_content".
            mMatchSuccessSubscription = Observable.create(new Observable.OnSubscribe<SystemConfig>() {
                @Override
                public void call(Subscriber<? super SystemConfig> pSubscriber) {
                    try{
                        MeetOperatorImpl meetOperator = new MeetOperatorImpl();
                        SystemConfig systemConfig =
                                meetOperator.getSystemConfig(GeoSystemConfigDao.SystemConfigKey.MEET_SUCCESS_CONTENT, UiUtil.getPhoneLocale());
                        if (!pSubscriber.isUnsubscribed()){
                            pSubscriber.onNext(systemConfig);
                            pSubscriber.onCompleted();
                        }
                    }catch (DaoException e){
                        e.printStackTrace();
                        if (!pSubscriber.isUnsubscribed()){
                            pSubscriber.onError(e);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<SystemConfig>() {
                @Override
                public void onCompleted() {
                    mMatchSuccessSubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    mMatchSuccessSubscription = null;
                    Logger.e(TAG,e.getMessage());
                }

                @Override
                public void onNext(SystemConfig pSystemConfig) {
                    // A null config or an empty value keeps the previously cached match text.
                    if (pSystemConfig != null){
                        String content = pSystemConfig.getValue();
                        if (!TextUtils.isEmpty(content)){
                            PreferenceUtil.write(getContext(),"match_success_tip_content",content);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Each pending request is unsubscribed; the session and tip producers check
        // isUnsubscribed, so they then stop emitting.
        if (mSessionSubscription != null && !mSessionSubscription.isUnsubscribed()) {
            mSessionSubscription.unsubscribe();
        }
        if (mLoginUserSubscription != null && !mLoginUserSubscription.isUnsubscribed()) {
            mLoginUserSubscription.unsubscribe();
        }
        if (mRecordAccessSubscription != null && !mRecordAccessSubscription.isUnsubscribed()) {
            mRecordAccessSubscription.unsubscribe();
        }
        if (mNobodyLikesTipSubscription != null && !mNobodyLikesTipSubscription.isUnsubscribed()){
            mNobodyLikesTipSubscription.unsubscribe();
        }
        if (mMatchSuccessSubscription != null && !mMatchSuccessSubscription.isUnsubscribed()){
            mMatchSuccessSubscription.unsubscribe();
        }
        // Removes the observer registered in afterInit, so onStarted no longer runs for this
        // instance.
        AppFactory.instance().unRegisterLifeCycleObserver(mIActivityLifeCycle);
    }
}
