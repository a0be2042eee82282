package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * A function of the chat's "+" panel.
 */
public interface IBottomFunction {

    String getLabel(Context context);

    /** The icon's drawable, or 0 for a function whose icon is downloaded (getIconUrl). */
    int getAppResId();

    void onActivityResume(Context context);

    void onActivityDestroy(Context context);

    void onClick(Context context, IBottomFunctionDataSwitcher dataSwitcher, IConversation conversation);

    /** Whether the function is offered in this conversation. */
    boolean isEnable(IConversation conversation);
}
