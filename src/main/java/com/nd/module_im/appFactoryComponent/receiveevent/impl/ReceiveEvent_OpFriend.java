/*
 * Handles the friend-operation request event. It reads the uid, an optional username and an
 * operation code from the event map, then checks, adds or deletes that friend. Each result is
 * reported through IMComponent.notifyFriendOpResult(context, op, result), where result is 1 for
 * success and 0 otherwise. A check answers at once from the local friend list. Add and delete
 * answer later, from the listener callbacks of their managers. The event handler itself always
 * returns null.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.friend.utils.AddFriendManager;
import com.nd.module_im.friend.utils.DeleteFriendManager;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.Friend;

/**
 * 检查/添加/删除好友，并通知操作结果
 * 接收方参数：
 * {@link #KEY_UID}: 用户id {@link String}
 * {@link #KEY_NAME}: 用户名称-可选
 * {@link #KEY_OP}: 操作类型 {@link Integer}（0 检查，1 添加，2 删除）
 */
public class ReceiveEvent_OpFriend extends ReceiveEvent_Base {

    private static final String HANDLE_OP_FRIEND = "opFriend";
    /** 操作好友请求事件 */
    private static final String EVENT_IM_OP_FRIEND = "im_event_operate_friend_request";

    private static final String KEY_UID = "uid";
    private static final String KEY_NAME = "username";
    private static final String KEY_OP = "operate";

    public ReceiveEvent_OpFriend() {
        super(EVENT_IM_OP_FRIEND, HANDLE_OP_FRIEND, true);
    }

    private void checkFriend(Context context, String uri) {
        // Only the locally cached friend list is consulted. A uid that exists on the server but is
        // not cached reports 0.
        Friend f = _IMManager.instance.getMyFriends().getFriendLocal(uri);

        IMComponent.notifyFriendOpResult(context, 0, (f != null) ? 1 : 0);
    }

    private void addFriend(Context context, String uri, String name) {
        // Failure and cancel both report 0, so the receiver cannot tell them apart.
        AddFriendManager.startAddFriend(context, uri, name, new AddFriendManager.OnAddFriendListener() {

            @Override
            public void onSuccess() {
                IMComponent.notifyFriendOpResult(context, 1, 1);
            }

            @Override
            public void onFaild(Exception e) {
                IMComponent.notifyFriendOpResult(context, 1, 0);
            }

            @Override
            public void onCancel() {
                IMComponent.notifyFriendOpResult(context, 1, 0);
            }

        });
    }

    private void deleteFriend(Context context, String uri, String name) {
        // Delete uses the same reporting as add, but with operation code 2.
        DeleteFriendManager.startDeleteFriend(context, uri, name, new DeleteFriendManager.OnDeleteFriendListener() {

            @Override
            public void onSuccess() {
                IMComponent.notifyFriendOpResult(context, 2, 1);
            }

            @Override
            public void onFaild(Exception e) {
                IMComponent.notifyFriendOpResult(context, 2, 0);
            }

            @Override
            public void onCancel() {
                IMComponent.notifyFriendOpResult(context, 2, 0);
            }
        });
    }

    private void opFriend(Context context, MapScriptable param) {
        // When op or uid is missing, or uid is empty, the method logs and returns without calling
        // notifyFriendOpResult, so the sender gets no result at all.
        if (!param.containsKey(KEY_OP)) {
            Logger.e("ReceiveEvent_CheckFriend", "has no uri");
            return;
        }

        if (!param.containsKey(KEY_UID)) {
            Logger.e("ReceiveEvent_CheckFriend", "has no uri");
            return;
        }

        String uri = (String) param.get(KEY_UID);

        if (TextUtils.isEmpty(uri)) {
            Logger.e("ReceiveEvent_CheckFriend", "uri is empty");
            return;
        }

        // The name is optional and may be null. It is passed on unchanged.
        String name = (String) param.get(KEY_NAME);

        // The op value must be an Integer. Any other type fails this cast.
        int op = ((Integer) param.get(KEY_OP)).intValue();

        switch (op) {
            case 0:
                checkFriend(context, uri);
                break;

            case 1:
                addFriend(context, uri, name);
                break;

            case 2:
                deleteFriend(context, uri, name);
                break;

            // An unknown code is only logged, and no result is sent.
            default:
                Logger.e("ReceiveEvent_CheckFriend", "unknow op " + op);
                break;
        }
    }

    @Override
    public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
        opFriend(context, param);
        // All results go out through notifyFriendOpResult, so nothing is returned here.
        return null;

    }

}
