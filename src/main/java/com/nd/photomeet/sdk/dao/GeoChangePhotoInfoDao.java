/*
 * Sends a PATCH that sets a user's photo to a given dentry id. The JSON body carries dentry_id,
 * and the user id goes into the parameter map to fill ${user_id} in the URI. Both values are fixed
 * in the constructor, so one instance always patches the same user and photo.
 */
package com.nd.photomeet.sdk.dao;

import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;

/**
 * 用户修改照片
 */
public class GeoChangePhotoInfoDao extends RestDao<Object> {

    private long mUserId;
    private String mDentryId;

    public GeoChangePhotoInfoDao(long pUserId, String pDentryId) {
        mUserId = pUserId;
        mDentryId = pDentryId;
    }

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer() + "/users/${user_id}/photos";
    }

    public Object patch() throws DaoException {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("dentry_id", mDentryId);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", mUserId);

        return super.patch(getResourceUri(), data, param, Object.class);
    }

}
