/*
 * Implements MeetOperator by forwarding each call to a data-access object and returning its result
 * unchanged. Seven methods forward to the shared instance from PeerImageListDao.getInstance(). The
 * other six build a new Geo-prefixed DAO from their arguments on every call and invoke it once.
 * The class holds no state, and DaoException and IOException from the DAOs reach the caller
 * unwrapped.
 */
package com.nd.photomeet.sdk;

import com.nd.photomeet.sdk.dao.GeoAdmirersCountDao;
import com.nd.photomeet.sdk.dao.GeoChangePhotoInfoDao;
import com.nd.photomeet.sdk.dao.GeoChatToWhoDao;
import com.nd.photomeet.sdk.dao.GeoMutualLoveListDao;
import com.nd.photomeet.sdk.dao.GeoSessionInfoDao;
import com.nd.photomeet.sdk.dao.GeoSystemConfigDao;
import com.nd.photomeet.sdk.dao.PeerImageListDao;
import com.nd.photomeet.sdk.entity.FromUserInfo;
import com.nd.photomeet.sdk.entity.InformImageData;
import com.nd.photomeet.sdk.entity.LikeActionResult;
import com.nd.photomeet.sdk.entity.PeerImageList;
import com.nd.photomeet.sdk.entity.Session;
import com.nd.photomeet.sdk.entity.SystemConfig;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class MeetOperatorImpl implements MeetOperator {

    public MeetOperatorImpl() {
    }

    @Override
    public GeoMutualLoveListDao.Result getMutualLove(GeoMutualLoveListDao.Param pParam, long pUserId)
            throws DaoException {
        // A new DAO per call ties the paging parameters and user id to this one request.
        GeoMutualLoveListDao geoMutualLoveListDao = new GeoMutualLoveListDao(pParam, pUserId);
        return geoMutualLoveListDao.get();
    }

    @Override
    public GeoAdmirersCountDao.Result getAdmirersCount(long pUserId) throws DaoException {
        GeoAdmirersCountDao geoAdmirersCountDao = new GeoAdmirersCountDao(pUserId);
        return geoAdmirersCountDao.get();
    }

	@Override
	public String uploadUserAccessAction(Map<String, Object> params) throws DaoException {
		return PeerImageListDao.getInstance().uploadUserAccessAction(params);
	}

	@Override
    public UserInfo getUserInfo(Map<String, Object> params) throws DaoException {
        return PeerImageListDao.getInstance().getUserInfo(params);
    }

	@Override
	public PeerImageList getPeerImageList(Map<String, Object> params) throws DaoException {
		return PeerImageListDao.getInstance().getPeerImageList(params);
	}

	@Override
	public Object getImage(Map<String, Object> params) throws DaoException {
		// Forwards to getPeerImage, whose raw Object result is passed through without a cast.
		return PeerImageListDao.getInstance().getPeerImage(params);
	}

	@Override
	public LikeActionResult performLikeAction(FromUserInfo data, Map<String, Object> params)
			throws DaoException {
		// The shared DAO receives both the like payload and the request parameters; nothing is
		// checked here.
		return PeerImageListDao.getInstance().performLikeAction(data, params);
	}

    @Override
    public Session getSessionInfo()throws DaoException{
        GeoSessionInfoDao geoSessionInfoDao = new GeoSessionInfoDao();
        return geoSessionInfoDao.get();
    }

    @Override
    public Object changePhoto(long pUserId, String pDentryId) throws DaoException {
        GeoChangePhotoInfoDao geoChangePhotoInfoDao = new GeoChangePhotoInfoDao(pUserId, pDentryId);
        // Unlike the other Geo DAOs, this one is invoked through patch() rather than get().
        return geoChangePhotoInfoDao.patch();
    }

    @Override
    public Object chatToWho(long pUserId, long pToUserId) throws DaoException {
        GeoChatToWhoDao geoChatToWhoDao = new GeoChatToWhoDao(pUserId, pToUserId);
        // Result comes from chat() and is returned as an untyped Object.
        return geoChatToWhoDao.chat();
    }

    @Override
    public SystemConfig getSystemConfig(GeoSystemConfigDao.SystemConfigKey pConfigKey, String pLocale)
            throws DaoException {
        // The config key and locale are fixed into the DAO at construction, so get() takes no
        // arguments.
        GeoSystemConfigDao geoSystemConfigDao = new GeoSystemConfigDao(pConfigKey, pLocale);
        return geoSystemConfigDao.get();
    }

    @Override
    public String informPeerImage(InformImageData informImageData, Map<String, Object> params)
			throws DaoException {
		return PeerImageListDao.getInstance().informPeerImage(informImageData, params);
	}
    
    @Override
	public HttpURLConnection getPeerImageConnection(String url, HttpWrapper.HTTP_Method httpMethod)
			throws IOException {
		// Only method that declares IOException instead of DaoException; it returns the connection
		// produced by the shared DAO.
		return PeerImageListDao.getInstance().getPeerImageConnection(url, httpMethod);
	}
}
