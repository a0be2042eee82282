/*
 * Uploads one local photo per intent and reports the outcome to the app through local broadcasts
 * and toasts. onHandleIntent takes the file path from the intent and starts the upload with this
 * service as the listener, so results arrive in the onNotify callbacks. On success, the reply is
 * parsed into a Dentry and changePhoto runs on an io thread; only its success stores the dentry
 * id, shows a toast and broadcasts true. A failure whose error code mentions SESSION triggers a
 * session refresh followed by a re-upload, up to the retry limit; any other failure broadcasts
 * false. mUploadUrl, mReUploadTimes and mSessionSubscription carry state between these steps.
 */
package com.nd.photomeet.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.sdk.MeetOperatorImpl;
import com.nd.photomeet.sdk.entity.Session;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.photomeet.ui.util.ToastUtil;
import com.nd.photomeet.ui.util.UiUtil;
import com.nd.photomeet.ui.util.UploadPhotoUtil;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 上传照片的后台服务
 */
public class UploadPhotoService extends IntentService implements IDataProcessListener {
    /**
     * Caps the number of session refreshes. Count 0 allows a refresh (count becomes 1), count 1
     * allows a second (count becomes 2), and count 2 falls through to the failure broadcast.
     */
    public static final int MAX_REUPLOAD_TIMES = 2;
    private static final String TAG = "UploadPhotoService";
    
    /**
     * Kept so that a re-upload after a session refresh sends the same file again.
     */
    private String mUploadUrl;
    /**
     * Non-null while a session refresh is in flight; it blocks a second refresh until onCompleted
     * or onError clears it.
     */
    private Subscription mSessionSubscription;
    /**
     * Counts the session refreshes started; only refreshSessionAndReUploadPhoto changes it.
     */
    private int mReUploadTimes;
    
    /**
     * 构造函数
     */
    public UploadPhotoService() {
        super("UploadPhotoService");
    }
    
    /**
     * 构造函数
     *
     * @param name ：名称
     */
    public UploadPhotoService(final String name) {
        super(name);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        mUploadUrl = intent.getStringExtra("local_file_path");
        // Because uploadPhoto registers this service as the listener, success and failure are
        // reported through the onNotify callbacks, not by a return value.
        uploadPhoto(mUploadUrl);
    }
    
    @Override
    public void onNotifyProgress(final String remoteUrl, final String localFilePath,
            final boolean isDownFile, final long progress, final long total) {
        // 进度回调
    }
    
    @Override
    public void onNotifyPostFail(final String remoteUrl, final String localFilePath,
            final boolean isDownFile, final Exception e) {
        Log.e(TAG, e.getMessage(), e);
        // A retry needs both conditions: the limit is not yet reached, and the error is a
        // DaoException that carries extra error info.
        if ((MAX_REUPLOAD_TIMES > mReUploadTimes) && (e instanceof DaoException)) {
            ExtraErrorInfo extraErrorInfo = ((DaoException) e).getExtraErrorInfo();
            if (null != extraErrorInfo && extraErrorInfo.getCode().contains("SESSION")) {
                refreshSessionAndReUploadPhoto();
                // Returning here skips the failure broadcast; the refresh outcome decides what the
                // user sees. If a refresh is already running, the call does nothing and nothing is
                // broadcast.
                return;
            }
        }
        // 上传失败，发送广播，弹框提示
        Intent statusIntent = new Intent();
        statusIntent.putExtra("upload_status", false);
        statusIntent.setAction("upload_status_receive_action");
        // The receiver reads upload_status false from this broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
        ToastUtil.getInstance(this).toast(R.string.photomeet_upload_fail);
    }
    
    @Override
    public void onNotifyBeginExecute(final String remoteUrl, final String localFilePath,
            final boolean isDownFile) {
        // 还没有开始上传时，调用
    }
    
    @Override
    public void onNotifyPostExecute(final String remoteUrl, final String localFilePath,
            final boolean isDownFile, final Object result) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Fields in the server reply that Dentry does not declare are ignored, so they do not fail
        // the parse.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            // A reply that cannot be parsed is only logged by the catch below; no status broadcast
            // is sent.
            final Dentry dentry = objectMapper.readValue(result.toString(), Dentry.class);
            // changePhoto runs on the io scheduler; only its success stores the id, tells the user
            // and broadcasts, and its failure is reported as a failed upload.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(final Subscriber<? super Object> pSubscriber) {
                    try {
                        // Links the uploaded dentry id to the current user. This call blocks,
                        // which is why it runs on the io scheduler.
                        final Object result = new MeetOperatorImpl().changePhoto(
                                PhotoMeetComponent.getUserId(), dentry.getDentryId().toString());
                        // 验证订阅者是否退订,然后返回
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onNext(result);
                            pSubscriber.onCompleted();
                        }
                    } catch (DaoException e) {
                        Log.e(TAG, e.getMessage());
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onError(e);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // 注册一个订阅者来异步获取OBS返回的结果
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }
                
                @Override
                public void onError(final Throwable e) {
                    // Routing the error through onNotifyPostFail lets a session error here also
                    // start a refresh, which uploads the whole photo again. The source itself only
                    // signals DaoException.
                    onNotifyPostFail(remoteUrl, localFilePath, isDownFile, (Exception) e);
                }
                
                @Override
                public void onNext(final Object pO) {
                    // 将上传的照片id存储到本地以及发送广播
                    PreferenceUtil.write(getApplicationContext(), PhotoMeetComponent.getUserId() + "_login_user_dentry_id",
                            dentry.getDentryId().toString());
                    ToastUtil.getInstance(UploadPhotoService.this).toast(R.string.photomeet_upload_success);
                    Intent statusIntent = new Intent();
                    statusIntent.putExtra("upload_status", true);
                    statusIntent.putExtra("upload_dentry_id", dentry.getDentryId()
                            .toString());
                    statusIntent.setAction("upload_status_receive_action");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * 上传照片
     *
     * @param pUploadUrl 照片本地地址
     */
    private void uploadPhoto(final String pUploadUrl) {
        try {
            // A DaoException thrown here happens while starting the upload, not through
            // onNotifyPostFail, so it skips the retry logic.
            UploadPhotoUtil.uploadPhoto(getApplicationContext(), pUploadUrl, this);
        } catch (DaoException e) {
            Log.e(TAG, e.getMessage(), e);
            boolean informStatus = UiUtil.isInformDialogShow(e);
            // When UiUtil.isInformDialogShow accepts the error, receivers get inform_status true;
            // otherwise the error message is shown as a toast.
            if (informStatus) {
                Intent statusIntent = new Intent();
                statusIntent.putExtra("inform_status", true);
                statusIntent.setAction("inform_status_receive_action");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        statusIntent);
            } else {
                // 非知晓范围，并且错误信息不为空时弹框提示
                final String message = e.getMessage();
                // A null or empty message shows nothing.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.getInstance(UploadPhotoService.this).toast(message);
                }
            }
        }
    }
    
    /**
     * 更新Session后重新发起上传请求
     */
    private void refreshSessionAndReUploadPhoto() {
        if (null == mSessionSubscription) {
            // The count goes up before the refresh runs, so a refresh that fails still uses up one
            // attempt.
            mReUploadTimes = mReUploadTimes + 1;
            mSessionSubscription = Observable.create(new Observable.OnSubscribe<Session>() {
                @Override
                public void call(final Subscriber<? super Session> pSubscriber) {
                    try {
                        final Session result = new MeetOperatorImpl().getSessionInfo();
                        // 验证订阅者是否退订,然后返回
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
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // 注册一个订阅者来异步获取OBS返回的结果
            .subscribe(new Subscriber<Session>() {
                @Override
                public void onCompleted() {
                    // Cleared so that a later session failure can start a new refresh. onNext runs
                    // before this, so the re-upload starts while the field is still set.
                    mSessionSubscription = null;
                }
                
                @Override
                public void onError(final Throwable e) {
                    // 发生错误时，需提醒知晓
                    Intent statusIntent = new Intent();
                    // Unlike uploadPhoto, this always broadcasts, and inform_status may be false.
                    statusIntent.putExtra("inform_status", UiUtil
                            .isInformDialogShow(e));
                    statusIntent.setAction("inform_status_receive_action");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                            statusIntent);
                    mSessionSubscription = null;
                }
                
                @Override
                public void onNext(final Session pSession) {
                    final long userId = pSession.getUid();
                    // Keys combine the uid from the new session; uid 42 gives
                    // "42_photo_meet_session" and "42_photo_meet_path". The re-upload then runs
                    // with the stored mUploadUrl.
                    PreferenceUtil.write(UploadPhotoService.this.getApplicationContext(), userId
                            + "_photo_meet_session", pSession.getSession());
                    PreferenceUtil.write(UploadPhotoService.this.getApplicationContext(), userId
                            + "_photo_meet_path", pSession.getPath());
                    // 更新session成功后，重新发起上传请求
                    uploadPhoto(mUploadUrl);
                }
            });
        }
    }
    
    @Override
    public void onDestroy() {
        // Stops an in-flight session refresh, so its callbacks do not write preferences or
        // re-upload after the service is destroyed.
        if (null != mSessionSubscription && !mSessionSubscription.isUnsubscribed()) {
            mSessionSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
