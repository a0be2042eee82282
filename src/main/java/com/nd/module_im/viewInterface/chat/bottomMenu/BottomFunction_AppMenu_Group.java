/*
 * Represents one operations-platform app menu entry in the chat bottom menu for group
 * conversations. The AppMenu passed to the constructor supplies the label, the icon and the target
 * URL. isEnable decides whether the entry is offered for a conversation. onClick fills the group
 * id, the group name and the conversation id into the URL and opens it. No drawable resource is
 * used; the icon comes from the menu's icon dentry.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.NameCache;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.chatfilelist.utils.CommonUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.bean.AppMenu;
import com.nd.module_im.im.util.AppMenuUtil;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.smartcan.appfactory.vm.PageUri;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * 建立于营运平台上的企业应用入口(聊天组)
 */
public class BottomFunction_AppMenu_Group implements IBottomFunction{
    private AppMenu mAppMenu;
    public BottomFunction_AppMenu_Group(AppMenu appMenu){
        mAppMenu = appMenu;
    }

    @Override
    public String getLabel(Context ctx) {
        return mAppMenu.name;
    }

    @Override
    public int getAppResId() {
        // Zero means there is no local drawable, so the icon has to come from getIconUrl.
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
        // Without a conversation there is no chatter URI to build the URL from, so only a toast is
        // shown.
        if (iConversation == null){
            ToastUtils.display(context, "conversation so need!");
        } else {

            String url = mAppMenu.url;
            String gid = iConversation.getChatterURI();
            String groupName = NameCache.instance.getName(context, gid, true);
            // The group id, the group name and the conversation id replace the cooperation
            // placeholders in the menu URL before navigation.
            url = AppMenuUtil.replaceCmpCooprParam(url, gid, groupName, iConversation.getConversationId());

            AppMenuUtil.gotoUrl(context, url);
        }
    }

    /**
     * 是否有效(仅当用户申请相应组件时，才有效)
     * */
    @Override
    public boolean isEnable(IConversation conversation) {

        boolean result = false;

        //仅群聊时有效
        boolean isGocv = ConversationUtils.isGroupConversation(conversation);
        // Only group chats with a non-empty menu URL can be enabled; anything else keeps result
        // false.
        if (isGocv && !TextUtils.isEmpty(mAppMenu.url)){
            //有效组件申请
            PageUri pageUri = new PageUri(mAppMenu.url);
            // A URL that PageUri reports as invalid counts as enabled. A valid one is enabled only
            // when its plugin component is available, so a valid component URI whose plugin is not
            // available gives false.
            result = pageUri.isValid() ? IMComConfig.isComponentAvailable(pageUri.getPlugin()) : true;
        }

        return result;
    }
}
