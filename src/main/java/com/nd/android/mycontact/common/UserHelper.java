package com.nd.android.mycontact.common;

import com.nd.smartcan.accountclient.core.User;

/**
 * How contacts show a user.
 */
public class UserHelper {

    /** The user's real name from the organisation info; null for no user or no name. */
    public static String getUserDisplayName(User user) {
        if (user == null || user.getOrgExInfo() == null) {
            return null;
        }
        Object name = user.getOrgExInfo().get("real_name");
        return name == null ? null : name.toString();
    }
}
