/*
 * Fetches the current user's session info with a GET on a fixed path. The URI has no placeholders,
 * so no parameter map is passed, and the JSON is bound into Session.
 */
package com.nd.photomeet.sdk.dao;

import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.Session;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * 获取用户会话信息
 */
public class GeoSessionInfoDao extends RestDao<Session> {

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer() + "/cs/pphoto/sessions";
    }

    public Session get() throws DaoException {
        return super.get(getResourceUri(), null, Session.class);
    }

}
