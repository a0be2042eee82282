package com.nd.android.flower.common;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;

/**
 * The flower module's state: the signed-in user's flowers left, as last known.
 */
public class GlobalSetting {

    public static int flowerLeft;

    /** The signed-in user's uid; 0 when nobody is signed in. */
    public static long getCurrentUserUid() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.getUser().getUid();
    }
}
