/*
 * Reuses the friend-group screen in forced select mode to send a friend request: the target user's
 * id comes from the FRIEND_ID extra, and picking a group sends a FriendRequest through an
 * IAddFriendPresenter instead of returning a result. The presenter's callbacks close a progress
 * dialog and toast the outcome, and the screen stays open after either.
 */
package com.nd.module_im.friend.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.friend.presenter.IAddFriendPresenter;
import com.nd.module_im.friend.presenter.impl.AddFriendPresenter;
import com.nd.module_im.im.util.ExceptionUtils;

import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;

/**
 * 该类用号与其他模块集成，实现回调添加好友
 */

public class FriendGroupManagerActivity_OtherModule extends FriendGroupManagerActivity implements IAddFriendPresenter.View {

    /**
     * Required intent extra; without it the screen finishes during onCreate.
     */
    public static final String FRIEND_ID = "friend_id";

    private String mFriendId;
    private IAddFriendPresenter mPresenter;
    private ProgressDialog mDialog;

    @Override
    protected void initComponentValue() {
        mFriendId = getIntent().getStringExtra(FRIEND_ID);
        if(TextUtils.isEmpty(mFriendId)) {
            finish();
            return;
        }

        // Set here rather than read from the intent because initEvent, which runs right after,
        // installs the tap-to-select listener only when mSelectMode is true.
        mSelectMode = true;

        super.initComponentValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request still pending leaves its dialog to a window that is gone
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onSelectedFriendGroup(FriendGroup friendGroup) {//回调添加好友
        // A request to oneself is refused before any presenter or dialog is created.
        if (mFriendId != null && mFriendId.equals(IMGlobalVariable.getCurrentUri())) {
            ToastUtils.display(this, R.string.im_chat_friend_canot_add_self);
            return;
        }
        if (mPresenter == null) {
            // Created on the first selection and reused for later ones.
            mPresenter = new AddFriendPresenter(this);
        }
        // This is a separate dialog from the parent's private mDialog; onDestroy here dismisses it.
        mDialog = ProgressDialog.show(this, "", this.getString(R.string.im_chat_adding_friend), true);
        mDialog.setCancelable(true);
        FriendRequest friendRequest = new FriendRequest();
        friendRequest.friendGroupId = friendGroup.getFriendGroupId();
        friendRequest.uri = mFriendId;
        // The request carries the chosen group id, the target uri and an empty note.
        friendRequest.note = "";
        mPresenter.addFriend(friendRequest);
    }

    @Override
    public void addFriendSuccess() {
        // Dismissed before the isFinishing check so the dialog is closed even when the screen is
        // leaving.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (isFinishing()) return;
        ToastUtils.display(this, R.string.im_chat_add_friend_sucs_wait_for_confirm);
    }

    @Override
    public void addFriendFail(Throwable e) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // A null error only closes the dialog; otherwise the display text is shown, with a generic
        // add-failure fallback.
        if (isFinishing() || e == null) return;
        String msg = ExceptionUtils.getDisplayMessage(this, e);
        if (TextUtils.isEmpty(msg)) {
            msg = this.getString(R.string.im_chat_add_friend_faild);
        }
        ToastUtils.display(this, msg);
    }
}
