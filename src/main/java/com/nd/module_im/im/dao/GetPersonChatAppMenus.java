/*
 * A RestDao for one-to-one chat app menus: get sends the given parameters to APP_MENU_SERVER's
 * /app_menus/person and parses the answer as an AppMenuList.
 */
package com.nd.module_im.im.dao;

import com.nd.module_im.IMConst;
import com.nd.module_im.im.bean.AppMenuList;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

/**
 * The app menus of one-to-one chats, from the app-menu service.
 */
public class GetPersonChatAppMenus extends RestDao<AppMenuList> {

    @Override
    protected String getResourceUri() {
        return IMConst.APP_MENU_SERVER + "/app_menus/person";
    }

    /**
     * The request itself is done by RestDao; this supplies the URI and the answer type.
     */
    public AppMenuList get(Map<String, Object> params) throws DaoException {
        return get(getResourceUri(), params, AppMenuList.class);
    }
}
