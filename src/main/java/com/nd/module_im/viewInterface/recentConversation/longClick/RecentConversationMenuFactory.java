/*
 * Singleton enum that builds and shows the long-press menu for a recent conversation. The
 * constructor seeds the Read, Up, Del and UnFollow items, in that order. The public show keeps
 * only the items whose isEnable accepts the conversation, turns their labels into dialog entries
 * and routes the tapped index back to the same item's onClick. clearMenuItem and addMenuItem
 * change the shared item list that every later show reads.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话项长按菜单工厂
 * */
public enum RecentConversationMenuFactory{

    instance;
    /**
     * 长按菜单项
     * */
    private List<IRecentConversationLongClickMenu> mMenuItems = new ArrayList<IRecentConversationLongClickMenu>();

    private RecentConversationMenuFactory(){
        mMenuItems.add(new RecentConversationMenu_Read());
        mMenuItems.add(new RecentConversationMenu_Up());
        mMenuItems.add(new RecentConversationMenu_Del());
        mMenuItems.add(new RecentConversationMenu_UnFollow());

    }

    /**
     * 会话长按菜单
     * */
    public void show(final Activity context,
                     final RecentConversation recentConversation,
                     final IMenuClickListener listener){

        // The item list is filtered once here, and both the labels and the click dispatch use that
        // same filtered list.
        final List<IRecentConversationLongClickMenu> itemList = buildMenuItems(context, recentConversation);
        show(context,itemList,recentConversation,listener);
    }

    /**
     * 展示指定菜单项
     * */
    private void show(final Activity context,
                      final List<IRecentConversationLongClickMenu> itemList,
                      final RecentConversation recentConversation,
                      final IMenuClickListener listener){

        // When no item is enabled, no dialog is shown at all.
        if (itemList == null || itemList.size() == 0) {
            return;
        }

        // The labels follow the order of itemList, so dialog index i maps back to itemList.get(i)
        // in the callback.
        String[] items = getMenuItemLabels(context,itemList,recentConversation);

        // The dialog uses a context wrapped with the IM module theme, while the item clicks still
        // receive the original activity.
        new MaterialDialog.Builder(StyleUtils.getThemeContext(context, R.style.im_chat_IMModuleTheme))
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence charSequence) {
                        itemList.get(index).onClick(context,recentConversation,listener);
                    }
                })
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * 构建菜单项。当支持该组件时才加入
     * */
    public List<IRecentConversationLongClickMenu> buildMenuItems(Context context,RecentConversation recentConversation){

        List<IRecentConversationLongClickMenu> list = new ArrayList<IRecentConversationLongClickMenu>();
        // Each item decides for itself. For example, if only Read and Del report enabled, the
        // result is [Read, Del] and the dialog shows two entries.
        for(IRecentConversationLongClickMenu it : mMenuItems) {
            if(it.isEnable(recentConversation))
                list.add(it);
        }
        return list;
    }

    /**
     * 获取菜单项标题
     * */
    private String[] getMenuItemLabels(Context context,
                                       List<? extends IRecentConversationLongClickMenu> itemList,
                                       RecentConversation recentConversation){

        int size = itemList.size();
        String[] itemsString = new String[size];

        for (int i = 0; i < size; i++) {
            itemsString[i] = itemList.get(i).getLabel(context, recentConversation);
        }

        return itemsString;
    }

    /**
     * 清理菜单项
     * */
    public void clearMenuItem(){
        // After clearing, show displays nothing until items are added again.
        mMenuItems.clear();
    }

    /**
     * 添加菜单项
     * */
    public void addMenuItem(IRecentConversationLongClickMenu item){
        // contains relies on the item's equals, so an item equal to one already present is not
        // added again. A new item goes to the end of the menu.
        if (!mMenuItems.contains(item))
            mMenuItems.add(item);
    }
}
