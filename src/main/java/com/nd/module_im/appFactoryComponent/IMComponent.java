package com.nd.module_im.appFactoryComponent;

import android.content.Context;
import android.content.Intent;

import com.nd.module_im.im.activity.ChatActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The IM component (com.nd.social / im, the id IMComConfig's pages use). It serves the page
 * "chat?id=&lt;uid&gt;", the one-to-one chat with that user, and tells other components what the
 * chat screen asks of them through events.
 */
public class IMComponent extends ComponentBase {

    /** 聊天页面 */
    public static final String PAGE_CHAT = "chat";
    public static final String KEY_CHAT_ID = "id";

    /** 送花事件(鲜花组件响应) */
    private static final String EVENT_GO_SEND_FLOWER = "f_go_send_flower";

    @Override
    public void onInit() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        if (getPage(context, pageUri) != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra(KEY_CHAT_ID, pageUri.getParam().get(KEY_CHAT_ID));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        // Only "chat" with a user id is a page of this component.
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
}
