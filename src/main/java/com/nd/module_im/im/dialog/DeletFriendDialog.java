/*
 * Builds a confirmation dialog for removing a contact and, when confirmed, removes the friend
 * through the IM SDK on a background thread. The constructor stores the display name, contact id
 * and handler, then sets the title and content and wires the two buttons. The positive button
 * starts a DeleteFriendTask, which shows a progress dialog, calls removeFriend off the UI thread,
 * then shows a toast with the outcome and, on success, sends empty message 0 to the handler.
 */
package com.nd.module_im.im.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.ExceptionUtils;

import nd.sdp.android.im.sdk._IMManager;

public class DeletFriendDialog extends MaterialDialog.Builder {

    private ProgressDialog mDialog;

    private Context mContext;

    private String mUsrName;
    
    private String mContactId;
    
    private DeleteFriendTask mDeleteFriendTask;
    
    private Handler mHandler;

    public DeletFriendDialog(Context context, String userUri, String usrName, Handler handler) {
        super(context);
        this.mUsrName = usrName;
        this.mContext = context;
        this.mContactId = userUri;
        this.mHandler = handler;
        // setDisplay reads mContext and mUsrName, so both must be assigned before it runs.
        setDisplay();
        setListener();
    }

    public void setListener() {
        positiveText(R.string.im_chat_ok);
        positiveColorRes(R.color.im_chat_dialog_confirm_warning_color);
        negativeText(R.string.im_chat_cancel);

        callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The removal starts before this dialog closes; the task's progress dialog is
                // shown on mContext, so dismissing this dialog does not close it.
                doDeleteFriend();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });
    }
    
    public void setDisplay() {
        title(R.string.im_chat_delete_contact);
        content(mContext.getResources().getString(R.string.im_chat_sure_delete_friend, mUsrName));
    }
    
    private void doDeleteFriend() {
        // 删除联系人则异步调用后台接口。
        if (mDeleteFriendTask == null
                || mDeleteFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A new task is made only when none exists or the last one is not RUNNING, so
            // confirming again during a removal is ignored; a fresh instance is needed because an
            // AsyncTask can be executed only once.
            mDeleteFriendTask = new DeleteFriendTask();
            mDeleteFriendTask.execute();
        }
    }
    
    /**
     * 删除好友的异步任务
     */
    protected class DeleteFriendTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            
             try {
                 // A false return is turned into a plain Exception so that both kinds of failure
                 // reach onPostExecute as a non-null value; null means success.
                 if(!_IMManager.instance.getMyFriends().removeFriend(mContactId)){
                     throw new Exception();
                 }
             } catch (Exception ee) {
                 e = ee;
             }
             return e;
        }
        
        @Override
        public void onPreExecute() {
             mDialog = ProgressDialog.show(mContext, "",
                     mContext.getString(R.string.im_chat_deleting_friend), true);
        }
        
        @Override
        public void onPostExecute(Exception e) {
             if (mDialog != null) {
                 mDialog.dismiss();
             }
             if (e == null) {
                 ToastUtils.display(mContext, R.string.im_chat_delete_friend_sucs);
                 if (mHandler != null) {
                     // Message 0 is sent only on success and only when a handler was given.
                     mHandler.sendEmptyMessage(0);
                 }
             }
             else {
                 String msg = ExceptionUtils.getDisplayMessage(mContext, e);
                 // A null or empty display message falls back to the generic failure text.
                 if (TextUtils.isEmpty(msg)) {
                     msg = mContext.getString(R.string.im_chat_delete_friend_faild);
                 }
                 ToastUtils.display(mContext, msg);
             }
        }
    }
}
