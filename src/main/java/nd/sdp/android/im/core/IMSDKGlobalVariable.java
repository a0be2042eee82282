package nd.sdp.android.im.core;

import android.content.Context;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;
import com.nd.smartcan.appfactory.AppFactory;

/**
 * The IM SDK's view of the program: its context and the signed-in user (uid 0 and uri "0" when nobody is).
 */
public final class IMSDKGlobalVariable {

    private IMSDKGlobalVariable() {
    }

    public static Context getContext() {
        return AppFactory.instance().getApplicationContext();
    }

    public static long getCurrentUid() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.getUser().getUid();
    }

    /** The user's IM address: the uid as text. */
    public static String getCurrentUri() {
        return String.valueOf(getCurrentUid());
    }
}
