package com.nd.photomeet.sdk;

import com.nd.photomeet.sdk.dao.GeoAdmirersCountDao;
import com.nd.photomeet.sdk.dao.GeoMutualLoveListDao;
import com.nd.photomeet.sdk.dao.GeoSystemConfigDao;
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

/**
 * Calls to the photo meeting service. All methods except getPeerImageConnection report failures as
 * DaoException.
 */
public interface MeetOperator {

    /**
     * APPs can upload user access logs
     * 
     * @param params parameters
     */
     String uploadUserAccessAction(Map<String, Object> params) throws DaoException;

    /**
     * Get user info
     * 
     * @return user info
     * @param params
     * @throws DaoException
     */
    public UserInfo getUserInfo(Map<String, Object> params) throws DaoException;
    
    /**
     * For MeetYou Get Peers Image List
     *    
     * @param params 获取PeerImage输入的参数
     * @return PeerImage 的基本信息列表
     * @throws DaoException 接口抛出的异常
     */
    public PeerImageList getPeerImageList(Map<String, Object> params) throws DaoException;

    /**
     * For MeetYou Get Peers Image
     *    
     * @param params 获取PeerImage输入的参数
     * @return PeerImage 的数据
     * @throws DaoException 接口抛出的异常
     */
    public Object getImage(Map<String, Object> params) throws DaoException;

    public Session getSessionInfo()throws DaoException;
    
    public Object changePhoto(long pUserId, String pDentryId) throws DaoException;
    
    public Object chatToWho(long pUserId, long pToUserId) throws DaoException;
    
    GeoMutualLoveListDao.Result getMutualLove(GeoMutualLoveListDao.Param pParam, long pUserId)
            throws DaoException;
    
    GeoAdmirersCountDao.Result getAdmirersCount(long pUserId)throws DaoException;

    public SystemConfig getSystemConfig(GeoSystemConfigDao.SystemConfigKey pConfigKey, String pLocale)
            throws DaoException;
    
    public LikeActionResult performLikeAction(FromUserInfo data, Map<String, Object> params)
            throws DaoException;

    public String informPeerImage(InformImageData informImageData, Map<String, Object> params)
			throws DaoException;

    /**
     * This declares IOException rather than DaoException, so callers need a separate catch for it.
     */
    HttpURLConnection getPeerImageConnection(String url, HttpWrapper.HTTP_Method httpMethod) throws IOException;

}
