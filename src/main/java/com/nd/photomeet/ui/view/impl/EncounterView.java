/*
 * Contract between the encounter screen and its presenter. The view exposes the user id and the
 * current anonymous image list. It accepts calls that replace that list, restrict the pager's
 * swipe direction, and drive the loading, like and match feedback. Further calls advance to the
 * next image, load an image with a chosen HTTP method, and show messages or the exit dialog.
 */
package com.nd.photomeet.ui.view.impl;

import android.support.annotation.StringRes;
import android.widget.ImageView;

import com.nd.photomeet.sdk.entity.AnonymUser;
import com.nd.photomeet.sdk.entity.PeerImageList;
import com.nd.photomeet.ui.base.view.MVPView;
import com.nd.photomeet.ui.customview.SwipeLockViewPager;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import java.util.List;

/**
 * 包遇页面
 */
public interface EncounterView extends MVPView {

    long getUid();

    void setImageListData(PeerImageList imageList);

    List<AnonymUser> getImageListData();

    void setPeerImagesSwipeLockDirection(SwipeLockViewPager.SwipeLockDirection direction);

    void showLoadingAnimation();

    void hideLoadingAnimation();

    void disableLikeButton(boolean disabled);

    void animateLikeAction(int position);

    void matchSuccess(long targetUid, int position);

    void getAndDisplayImage(ImageView imageView, String url, HttpWrapper.HTTP_Method httpMethod);

    void goToNextImage();

    void showInformExitDialog();

    void showMessage(@StringRes int resId);

    void showMessage(String message);
}
