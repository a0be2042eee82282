/*
 * Represents one operations-platform app menu entry in the chat bottom menu for one-to-one
 * conversations, driven by the AppMenu passed to the constructor. isEnable offers the entry only
 * when the chatter is a person and the menu has a URL. onClick fills both the video and the
 * cooperation placeholders of the URL from names in NameCache and then opens it. As in the group
 * variant, the label and the icon come from the menu data, not from resources.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.NameCache;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.chatfilelist.utils.CommonUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.bean.AppMenu;
import com.nd.module_im.im.util.AppMenuUtil;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.smartcan.appfactory.vm.PageUri;

import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 建立于营运平台上的企业应用入口(1对1)
 */
public class BottomFunction_AppMenu_Psn implements IBottomFunction{

    private AppMenu mAppMenu;
    public BottomFunction_AppMenu_Psn(AppMenu appMenu){
        mAppMenu = appMenu;
    }

    @Override
    public String getLabel(Context ctx) {
        return mAppMenu.name;
    }

    @Override
    public int getAppResId() {
        return 0;
    }

    public String getIconUrl() {
        return CommonUtil.makeDownloadModuleIdFromUrl(mAppMenu.iconDentry);
    }

    @Override
    public void onActivityResume(Context context) {

    }

    @Override
    public void onActivityDestroy(Context context) {

    }



    @Override
    public void onClick(Context context,IBottomFunctionDataSwitcher dataSwitcher, IConversation iConversation){
        // A null conversation only produces a toast and opens nothing.
        if (iConversation == null){
            ToastUtils.display(context, "conversation so need!");
        } else {

            String url = mAppMenu.url;
            // In a one-to-one chat the chatter URI is the other user's uid.
            String uid = iConversation.getChatterURI();
            String otherName = NameCache.instance.getName(context, uid);
            // The current user's display name is looked up in the same cache, keyed by the URI
            // from IMGlobalVariable.
            String myName = NameCache.instance.getName(context, IMGlobalVariable.getCurrentUri());
            // The video placeholders get the current user's name plus the peer's uid and name.
            url = AppMenuUtil.replaceCmpVedioParam(url, myName, uid, otherName);
            // The cooperation placeholders then get an empty group id, because there is no group,
            // together with the peer name and the conversation id. Both replacements apply to the
            // same string, one after the other.
            url = AppMenuUtil.replaceCmpCooprParam(url, "", otherName, iConversation.getConversationId());
            AppMenuUtil.gotoUrl(context, url);
        }
    }

    /**
     * 是否有效(仅当用户申请相应组件时，才有效)
     * */
    @Override
    public boolean isEnable(IConversation conversation) {

        boolean result = false;

        //仅单聊时有效
        boolean isGocv = ConversationUtils.isGroupConversation(conversation);
        // MessageEntity classifies the chatter URI together with the group flag. Only PERSON
        // passes below, so group chats and other entity types leave the entry disabled.
        MessageEntity entity = MessageEntity.getType(conversation.getChatterURI(), isGocv);

        if (entity == MessageEntity.PERSON && !TextUtils.isEmpty(mAppMenu.url)){
            //有效组件申请
            PageUri pageUri = new PageUri(mAppMenu.url);
            // A URL that PageUri reports as invalid counts as enabled. A valid one depends on
            // whether its plugin component is available.
            result = pageUri.isValid() ? IMComConfig.isComponentAvailable(pageUri.getPlugin()) : true;
        }

        return result;
    }
}
