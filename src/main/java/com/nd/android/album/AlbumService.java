package com.nd.android.album;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.android.album.bean.AlbumCategory;
import com.nd.android.album.bean.ErpTaskStatus;
import com.nd.android.album.bean.Photo;
import com.nd.android.album.common.AlbumSdkConfig;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the album service (REST, JSON), on the calling thread, as the signed-in user (the
 * data layer signs each request); lists come as {"items":[...]}.
 */
public class AlbumService extends RestDao<Photo> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Items<T> {
        @JsonProperty("items")
        List<T> items;
    }

    static class Albums extends Items<AlbumCategory> {
    }

    static class Photos extends Items<Photo> {
    }

    @Override
    protected String getResourceUri() {
        return AlbumSdkConfig.getBaseUrl();
    }

    /** The albums of the user, the default one marked by info "default": 1. */
    public List<AlbumCategory> getAlbumCategory(long uid) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("owner", uid);
        return items(get(getResourceUri() + "albums?owner=${owner}", params, Albums.class));
    }

    /** The signed-in user's session for uploads to (and private pictures of) the content service. */
    public String getSession() throws DaoException {
        Map<?, ?> answer = get(getResourceUri() + "session", null, Map.class);
        return answer == null ? null : (String) answer.get("session");
    }

    /** Up to limit photos of the album, newest first, created before the cursor (0: from the newest). */
    public List<Photo> getPhotoList(String albumId, long cursor, int limit) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("album_id", albumId);
        params.put("cursor", cursor);
        params.put("limit", limit);
        return items(get(getResourceUri() + "albums/${album_id}/photos?cursor=${cursor}&limit=${limit}",
                params, Photos.class));
    }

    /** Deletes one of the signed-in user's photos. */
    public void deletePhoto(String dentryId, String session) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("dentry_id", dentryId);
        params.put("session", session);
        delete(getResourceUri() + "photos/${dentry_id}?session=${session}", params, String.class);
    }

    /** Reports an uploaded photo to the ERP "upload a photo" task. */
    public ErpTaskStatus notifyErpTaskCom(String dentryId) throws DaoException {
        return post(getResourceUri() + "erp/tasks", Collections.singletonMap("dentry_id", dentryId), null,
                ErpTaskStatus.class);
    }

    private static <T> List<T> items(Items<T> answer) {
        return answer == null || answer.items == null ? Collections.<T>emptyList() : answer.items;
    }
}
