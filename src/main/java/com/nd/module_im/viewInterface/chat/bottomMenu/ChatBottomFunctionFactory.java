package com.nd.module_im.viewInterface.chat.bottomMenu;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * The functions of the chat's "+" panel: the built-in ones, then the app menus that
 * AppMenuManager adds from the app-menu service.
 */
public final class ChatBottomFunctionFactory {

    private static final ChatBottomFunctionFactory INSTANCE = new ChatBottomFunctionFactory();

    private final List<IBottomFunction> mFunctions = new ArrayList<>();

    private ChatBottomFunctionFactory() {
        mFunctions.add(new BottomFunction_SendFlower());
    }

    public static ChatBottomFunctionFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void addListGridItem(IBottomFunction function) {
        mFunctions.add(function);
    }

    /** Removes the one-to-one app menus. */
    public synchronized void filterPersonAppMenu() {
        remove(BottomFunction_AppMenu_Psn.class);
    }

    /** Removes the group app menus. */
    public synchronized void filterGroupAppMenu() {
        remove(BottomFunction_AppMenu_Group.class);
    }

    /** The functions offered in the conversation, in order. */
    public synchronized List<IBottomFunction> getFunctions(IConversation conversation) {
        List<IBottomFunction> functions = new ArrayList<>();
        for (IBottomFunction function : mFunctions) {
            if (function.isEnable(conversation)) {
                functions.add(function);
            }
        }
        return functions;
    }

    private void remove(Class<? extends IBottomFunction> type) {
        for (int i = mFunctions.size() - 1; i >= 0; i--) {
            if (type.isInstance(mFunctions.get(i))) {
                mFunctions.remove(i);
            }
        }
    }
}
