/*
 * Callbacks for WeMeetActivity's pager: appending pages, marking all loaded, showing indicator and
 * current user, supplying the total, and opening a user's home page or chat.
 */
package com.nd.photomeet.ui.view.impl;

import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.view.MVPView;

import java.util.List;

/**
 * 相互喜欢的人的列表页面
 */
public interface WeMeetView extends MVPView {

    void loadNextPageSuccess(List<UserInfo> pUserInfos);

    void loadAllData();

    void showCurrentIndicator(String pIndicator);

    int getTotalCount();

    void showCurrentInfo(UserInfo pUserInfo);

    void toHomePage(String pUid);

    void startChat(String pUid);
}
