/*
 * Groups the calls used for image pairing behind one shared instance: reporting a user's access,
 * reading user info, listing paired images, sending a like, fetching or reporting an image, and
 * opening a signed raw connection to an image URL. getResourceUri() yields only the server base,
 * so each method appends its own path. Each method relies on the caller's map to supply the ${...}
 * values.
 */
package com.nd.photomeet.sdk.dao;

import android.text.TextUtils;

import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.FromUserInfo;
import com.nd.photomeet.sdk.entity.InformImageData;
import com.nd.photomeet.sdk.entity.LikeActionResult;
import com.nd.photomeet.sdk.entity.PeerImageList;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.sdk.util.NetworkUtil;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/*
*
*  描述：提供获取作对列表，点赞，应征人信息，获取上传图片dentryid
*
*/
public class PeerImageListDao extends RestDao<Object> {

    private static PeerImageListDao sInstance;

    private PeerImageListDao() {

    }

    /**
     * Creates the single instance on first use while holding a lock on the class, so every caller
     * gets the same object.
     */
    public static PeerImageListDao getInstance() {

        synchronized (PeerImageListDao.class) {

            if (sInstance == null) {

                sInstance = new PeerImageListDao();
            }
        }
        return sInstance;
    }

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer();
    }

    public String uploadUserAccessAction(Map<String, Object> params) throws DaoException {

        // The map must carry user_id. No body is sent, and the response is read as a string.
        return super.post(getResourceUri()+ "/users/${user_id}/actions/access",null,params,String.class);
    }


    public UserInfo getUserInfo(Map<String, Object> params) throws DaoException {
        return super.get(getResourceUri() + "/users/${user_id}", params, UserInfo.class);
    }

    public PeerImageList getPeerImageList(Map<String, Object> params) throws DaoException {

        return super.get(getResourceUri() + "/photos?user_id=${user_id}", params, PeerImageList.class);
    }

    public LikeActionResult performLikeAction(FromUserInfo data, Map<String, Object> params) throws DaoException {

        // Posts the liker's id as the body. The map must carry anonym_id, which selects the target
        // in the path.
        return super.post(getResourceUri() + "/users/${anonym_id}/action/heartbeat", data, params, LikeActionResult.class);
    }

    public  Object getPeerImage(Map<String, Object> params) throws DaoException {

        return super.get(getResourceUri() + "/photos/${dentry_id}", params, Object.class);

    }

    public  String informPeerImage(InformImageData informImageData,Map<String, Object> params) throws DaoException {

        return super.post(getResourceUri() + "/informations",informImageData,params,String.class);
    }


    public HttpURLConnection getPeerImageConnection(String url,HttpWrapper.HTTP_Method httpMethod) throws IOException {

        URL imageUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();

        conn .setRequestMethod("GET");

        conn.setInstanceFollowRedirects(false);

        String query = imageUrl.getQuery();

        String path = imageUrl.getPath() + (TextUtils.isEmpty(query) ? "" : "?"+query);

        conn.addRequestProperty("Authorization", NetworkUtil.getAuthorization(imageUrl.getHost(), path, httpMethod));

        conn.connect();

        return conn;

    }
}
