package com.nd.module_im.appFactoryComponent;

import android.content.Context;
import android.content.Intent;

import com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_Base;
import com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_OpFriend;
import com.nd.module_im.friend.activity.FriendGroupManagerActivity;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.activity.RecentConversationActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nd.sdp.android.im.sdk._IMManager;

/**
 * The IM component (com.nd.social / im, the id IMComConfig's pages use). It serves the page
 * "chat?id=&lt;uid&gt;", the one-to-one chat with that user, the friend groups ("friendGroup") and
 * the recent conversations ("recentConversation"); it tells other components what the chat screen
 * asks of them through events, and answers their friend requests (ReceiveEvent_OpFriend).
 */
public class IMComponent extends ComponentBase {

    /** The chat page. */
    public static final String PAGE_CHAT = "chat";
    public static final String KEY_CHAT_ID = "id";

    /** The friend groups page. */
    public static final String PAGE_FRIEND_GROUP = "friendGroup";
    /** The recent conversations page (search, long-press menu). */
    public static final String PAGE_RECENT_CONVERSATION = "recentConversation";

    /** The send-flower event (the flower component answers it). */
    private static final String EVENT_GO_SEND_FLOWER = "f_go_send_flower";
    /** The friend operation result event: {operate, result}. */
    public static final String EVENT_OP_FRIEND_RESULT = "im_event_operate_friend_result";

    private final ReceiveEvent_Base mOpFriend = new ReceiveEvent_OpFriend();

    @Override
    public void onInit() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
        }
    }

    @Override
    public void afterInit() {
        AppFactory.instance().registerEvent(getContext(), mOpFriend.getEvent(), getId(), mOpFriend.getHandle(), mOpFriend.isSync());
        if (UCManager.getInstance().getCurrentUser() != null) {
            _IMManager.instance.start();
        }
    }

    /** Starts the IM for the signed-in user: the transport and the local friends. */
    @Override
    public void loginEvent(MapScriptable param) {
        _IMManager.instance.start();
    }

    /** Forgets the user, so that the next sign-in starts the IM again. */
    @Override
    public void logOutEvent(MapScriptable param) {
        _IMManager.instance.stop();
    }

    /** The handle of the event im_event_operate_friend_request. */
    public MapScriptable opFriend(Context context, MapScriptable param) {
        return mOpFriend.onRecieveEvent(context, param);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        if (getPage(context, pageUri) != null) {
            Intent intent = new Intent(context, PAGE_FRIEND_GROUP.equals(pageUri.getPageName()) ? FriendGroupManagerActivity.class
                    : PAGE_RECENT_CONVERSATION.equals(pageUri.getPageName()) ? RecentConversationActivity.class : ChatActivity.class);
            if (pageUri.getParam() != null) {
                intent.putExtra(KEY_CHAT_ID, pageUri.getParam().get(KEY_CHAT_ID));
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        if (pageUri != null && PAGE_FRIEND_GROUP.equals(pageUri.getPageName())) {
            return new PageWrapper(FriendGroupManagerActivity.class.getName());
        } else if (pageUri != null && PAGE_RECENT_CONVERSATION.equals(pageUri.getPageName())) {
            return new PageWrapper(RecentConversationActivity.class.getName());
        }
        // Else only "chat" with a user id is a page of this component.
        if (pageUri == null || !PAGE_CHAT.equals(pageUri.getPageName()) || pageUri.getParam() == null
                || pageUri.getParam().get(KEY_CHAT_ID) == null) {
            return null;
        }
        PageWrapper page = new PageWrapper(ChatActivity.class.getName());
        page.setParam(KEY_CHAT_ID, pageUri.getParam().get(KEY_CHAT_ID));
        return page;
    }

    @Override
    public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
    }

    /**
     * The chat's "send flower" function was clicked: the flower component opens its send screen
     * for that user.
     *
     * @param uri the other user's uid
     */
    public static void notifyClickSendFlower(Context context, String uri) {
        MapScriptable<String, Object> param = new MapScriptable<>();
        param.put("uid", Long.parseLong(uri));
        AppFactory.instance().triggerEvent(context, EVENT_GO_SEND_FLOWER, param);
    }

    /**
     * The outcome of the event im_event_operate_friend_request, for its caller: the event
     * im_event_operate_friend_result {operate: 0 check, 1 add, 2 delete; result: 1 yes or done, 0 no,
     * failed or cancelled}.
     */
    public static void notifyFriendOpResult(Context context, int op, int result) {
        MapScriptable<String, Object> param = new MapScriptable<>();
        param.put("operate", op);
        param.put("result", result);
        AppFactory.instance().triggerEvent(context, EVENT_OP_FRIEND_RESULT, param);
    }
}
