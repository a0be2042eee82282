package com.nd.module_cloudalbum.sdk.service;

import com.nd.module_cloudalbum.sdk.model.ResultGetPraise;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the cloud-album service's praises (REST, JSON), on the calling thread, as the signed-in
 * user. The host is a placeholder.
 */
public class PraiseService extends RestDao<ResultGetPraise> {

    @Override
    protected String getResourceUri() {
        return "http://cloudalbum.api.example/v0.1/";
    }

    /** Up to limit praises of the photo from the offset on, with the total. */
    public ResultGetPraise getPraiseList(String photoId, int offset, int limit) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("photo_id", photoId);
        params.put("offset", offset);
        params.put("limit", limit);
        return get(getResourceUri() + "photos/${photo_id}/praises?offset=${offset}&limit=${limit}", params,
                ResultGetPraise.class);
    }
}
