/*
 * Posts a chat action from one user to another. Both ids are fixed in the constructor and sent as
 * path parameters that fill ${user_id} and ${to_user_id}.
 */
package com.nd.photomeet.sdk.dao;

import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;

/**
 * 与喜欢的人聊天
 */
public class GeoChatToWhoDao extends RestDao<Object> {

    private long mUserId;
    private long mToUserId;

    public GeoChatToWhoDao(long pUserId, long pToUserId) {
        mUserId = pUserId;
        mToUserId = pToUserId;
    }

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer() + "/users/${user_id}/chats/${to_user_id}";
    }

    public Object chat() throws DaoException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", mUserId);
        param.put("to_user_id", mToUserId);

        // The body is null because both ids travel in the path.
        return super.post(getResourceUri(),null, param, Object.class);
    }

}
