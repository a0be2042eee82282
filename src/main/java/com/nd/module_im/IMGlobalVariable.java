package com.nd.module_im;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;

/**
 * The IM module's view of the session.
 */
public class IMGlobalVariable {

    /** The signed-in user's uri (the uid), or "" when nobody is signed in. */
    public static String getCurrentUri() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        return user == null ? "" : String.valueOf(user.getUser().getUid());
    }
}
