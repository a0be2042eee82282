/*
 * Pages through a user's mutual lovers. Param holds an offset and a limit, and the constructor
 * pairs it with a user id. get() maps all three onto the ${...} placeholders of the URI, then runs
 * a GET whose JSON count and items fill Result.
 */
package com.nd.photomeet.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.photomeet.sdk.Api;
import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.List;

public class GeoMutualLoveListDao extends RestDao<GeoMutualLoveListDao.Result> {

    private Param mParam;
    private long mUserId;

    /**
     * The paging window. The no-argument form takes its defaults from Api.Conts, and the other
     * lets a caller choose, for example offset 20 and limit 10 for the third page of ten.
     */
    public static class Param {
        private int mOffset;
        private int mLimit;

        public int getLimit() {
            return mLimit;
        }

        public int getOffset() {
            return mOffset;
        }

        public Param() {
            mOffset = Api.Conts.DEFAULT_OFFSET;
            mLimit = Api.Conts.DEFAULT_LIMIT;
        }

        public Param(int pOffset, int pLimit) {
            mOffset = pOffset;
            mLimit  = pLimit;
        }
    }

    /**
     * Unknown JSON fields are ignored, so only count and items are bound.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Result {
        @JsonProperty("count")
        private int count;
        @JsonProperty("items")
        private List<UserInfo> mUserInfos;

        public void setCount(int pCount) {
            this.count = pCount;
        }

        public int getCount() {
            return count;
        }

        public void setUserInfos(List<UserInfo> pUserInfos) {
            mUserInfos = pUserInfos;
        }

        public List<UserInfo> getUserInfos() {
            return mUserInfos;
        }
    }

    /**
     * pParam must not be null, since get() reads its offset and limit.
     */
    public GeoMutualLoveListDao(Param pParam, long pUserId) {
        mParam = pParam;
        mUserId = pUserId;
    }

    @Override
    protected String getResourceUri() {
        // Only the ${offset_value} and ${limit_value} placeholders take their values from the map
        // built in get().
        return PhotoMeet.instance.getServer() + "/users/${user_id}/mutual_lovers?$offset=${offset_value}&$limit=${limit_value}";
    }

    public Result get() throws DaoException {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", mUserId);
        param.put("offset_value", mParam.getOffset());
        param.put("limit_value", mParam.getLimit());

        return super.get(getResourceUri(), param, Result.class);
    }

}
