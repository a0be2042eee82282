/*
 * Reads one system configuration entry, chosen by an enum key and optionally by a locale. The key
 * fills ${key} in the path through the parameter map. The locale, when given, is appended as a
 * locale_type query string. The response is bound into SystemConfig.
 */
package com.nd.photomeet.sdk.dao;

import android.text.TextUtils;

import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.SystemConfig;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取系统配置信息
 */
public class GeoSystemConfigDao extends RestDao<SystemConfig> {

    /**
     * 配置key
     */
    public enum SystemConfigKey {
        MEET_SUCCESS_CONTENT,
        TIP_CONTENT
    }

    private SystemConfigKey mConfigKey;
    private String mLocale;

    public GeoSystemConfigDao(SystemConfigKey pConfigKey, String pLocale) {
        mConfigKey = pConfigKey;
        mLocale    = pLocale;
    }

    @Override
    protected String getResourceUri() {
        return PhotoMeet.instance.getServer() + "/sysconfig/${key}" + getFilter();
    }

    /**
     * Returns an empty string for a null or empty locale, so no query is added; for the locale
     * "en" it returns "?locale_type=en".
     */
    private String getFilter() {
        String strFilter = "";
        if (!TextUtils.isEmpty(mLocale)) {
            strFilter = "?locale_type=" + mLocale;
        }
        return strFilter;
    }

    public SystemConfig get() throws DaoException {
        Map<String, Object> param = new HashMap<String, Object>();
        // The enum's name is sent, for example TIP_CONTENT.
        param.put("key", mConfigKey.toString());

        return super.get(getResourceUri(), param, SystemConfig.class);
    }


}
