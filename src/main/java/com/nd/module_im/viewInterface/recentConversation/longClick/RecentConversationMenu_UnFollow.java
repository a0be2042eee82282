/*
 * Menu item that removes the user a conversation is with from the friend list, offered only when
 * that user is a friend. The delete, with its confirmation, is run by DeleteFriendManager, and its
 * callbacks report the outcome. Success shows a toast and notifies the listener. Failure shows the
 * error's text or a generic one. Cancel does nothing, so the listener is told only after a real
 * removal.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.friend.utils.DeleteFriendManager;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.util.ExceptionUtils;

import nd.sdp.android.im.sdk._IMManager;

/**
 * Unfollows the user a conversation is with when that user is a friend: removes the friend after
 * the confirm (DeleteFriendManager).
 */
public class RecentConversationMenu_UnFollow implements IRecentConversationLongClickMenu {

    @Override
    public boolean isEnable(RecentConversation recentConversation) {
        // Checks only the locally stored friend list, with no request to the server.
        return _IMManager.instance.getMyFriends().getFriendLocal(recentConversation.getConversation().getChatterURI()) != null;
    }

    @Override
    public String getLabel(Context context, RecentConversation recentConversation) {
        return context.getString(R.string.im_chat_recent_menu_unfollow);
    }

    @Override
    public void onClick(final Activity context, final RecentConversation recentConversation, final IMenuClickListener listener) {
        // Passes the chatter's URI and display name; DeleteFriendManager asks for confirmation and
        // calls back once.
        DeleteFriendManager.startDeleteFriend(context, recentConversation.getConversation().getChatterURI(), recentConversation.getName(),
                new DeleteFriendManager.OnDeleteFriendListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.display(context, R.string.im_chat_delete_friend_sucs);
                        listener.onMenuClick(recentConversation);
                    }

                    @Override
                    public void onFaild(Exception e) {
                        // ExceptionUtils gives the network text for a DaoException with status 0,
                        // otherwise the error's own message, which may be null.
                        String msg = ExceptionUtils.getDisplayMessage(context, e);
                        // Falls back to the generic failure text when the message is null or
                        // empty.
                        ToastUtils.display(context, TextUtils.isEmpty(msg) ? context.getString(R.string.im_chat_delete_friend_faild) : msg);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
