package com.nd.hy.android.elearning.data.manager;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;

/**
 * The signed-in user, for the e-learning data.
 */
public class BaseEleDataManager {

    private static final UserProvider USER_PROVIDER = new UserProvider();

    public static class UserProvider {
        public String getUserId() {
            return BaseEleDataManager.getUserId();
        }
    }

    public static UserProvider getUserProvider() {
        return USER_PROVIDER;
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getUserId() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        return user == null ? null : String.valueOf(user.getUser().getUid());
    }
}
