package com.nd.module_im;

import android.content.Context;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * Display names of the chat's users, from the sign-in service; the uri itself when it knows none.
 */
public enum NameCache {
    instance;

    public String getName(Context context, String uri) {
        return getName(context, uri, false);
    }

    /** A group's name is its uri: this program has no group service. */
    public String getName(Context context, String uri, boolean isGroup) {
        if (uri == null || isGroup) {
            return uri;
        }
        try {
            Object name = UCManager.getInstance().getUserById(Long.parseLong(uri), null).getOrgExInfo().get("real_name");
            return name != null ? String.valueOf(name) : uri;
        } catch (DaoException | NumberFormatException e) {
            return uri;
        }
    }
}
