/*
 * Callbacks for the screen MyMeetActivity implements, in two parallel groups, admirers count and
 * mutual likes, each with loading, complete, show, empty and error steps; the mutual group also
 * flags full loading and stores new ids.
 */
package com.nd.photomeet.ui.view.impl;

import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.view.MVPView;

import java.util.List;

/**
 * 我的包遇页面：喜欢我的人数和相互喜欢的人
 */
public interface MyMeetView extends MVPView {

    void loadingLoveMeCount();

    void completeLoadLoveMeCount();

    void showLoveMeCount(int pCount);

    void emptyLoveMeCount();

    void errorLoadLoveMeCount(String pMessage);

    void loadingMutualLove();

    void completeLoadMutualLove();

    void showMutualLoveCount(int pCount);

    void showMutualLove(List<UserInfo> pUserInfos);

    void loadAllMutualLoveData();

    void saveNewData(String pIds);

    void emptyMutualLove();

    void errorLoadMutualLove(String pMessage);

    void showInformExitDialog();

    void informEmpty();
}
