package com.nd.module_collections.sdk.service;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Collections;

/**
 * Client of the favourites service (REST, JSON), on the calling thread, as the signed-in user. The
 * host is a placeholder.
 */
public class FavoriteService extends RestDao<String> {

    @Override
    protected String getResourceUri() {
        return "http://favorite.api.example/v0.1/";
    }

    /** Where the favourite's file is downloaded from. */
    public String getFileUrl(long favId) {
        return getResourceUri() + "favorites/" + favId + "/file";
    }

    public void deleteFavorite(long favId) throws DaoException {
        delete(getResourceUri() + "favorites/${fav_id}", Collections.<String, Object>singletonMap("fav_id", favId),
                String.class);
    }
}
