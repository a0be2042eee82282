/*
 * MyMeetActivity and WeMeetActivity attach their presenter in onCreate and detach it in onDestroy.
 */
package com.nd.photomeet.ui.base.presenter;

import com.nd.photomeet.ui.base.view.MVPView;

/**
 * MVP中的Presenter，T为其服务的View
 */
public interface Presenter<T extends MVPView> {

    void onViewAttach(T view);

    void onViewDetach();
}
