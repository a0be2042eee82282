/*
 * Fetches how many admirers one user has, using a GET request. The constructor fixes the user id,
 * and get() puts it in the parameter map under the key that fills ${user_id} in the URI. The JSON
 * field admirer_amount is read into Result.
 */
package com.nd.photomeet.sdk.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户的被关注数
 */
public class GeoAdmirersCountDao extends RestDao<GeoAdmirersCountDao.Result> {
    /**
     * The target user, set once in the constructor and read by get() on each call.
     */
    private long mUserId;

    public static class Result {
        //用户被关注数
        @JsonProperty("admirer_amount")
        private int count;

        public void setCount(int pCount) {
            this.count = pCount;
        }

        public int getCount() {
            return count;
        }
    }

    public GeoAdmirersCountDao(long pUserId) {
        mUserId = pUserId;
    }

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer() + "/users/${user_id}/admirers/actions/count";
    }

    /*
    * 获取用户的被关注数
    * */
    public Result get() throws DaoException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", mUserId);

        return super.get(getResourceUri(), param, Result.class);
    }
}
