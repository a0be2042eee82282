package com.nd.module_cloudalbum.ui.presenter;

import com.nd.module_cloudalbum.sdk.model.ResultGetPraise;

/**
 * Loads the users who praised a photo, a page at a time.
 */
public interface CloudalbumAllAdmirersListPresenter {

    /** The first page. */
    void getAllAdmirersData(String photoId);

    /** The page from the offset on (-1: from the start). */
    void refreshAdmirersData(String photoId, int offset);

    void onDestroy();

    interface View {

        /** A page came, or none (null) when the load failed. */
        void refreshMoreAdmirers(ResultGetPraise pAllAdmirers);

        void toast(String pMessage);

        void toast(int pStringRes);
    }
}
