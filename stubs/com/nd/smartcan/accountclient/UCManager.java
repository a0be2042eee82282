// Stand-in for the user-center (UC) sign-in client; no sign-in server. The people are kept in
// memory (addUser); the signed-in one is set by signIn(User), or read at first use from the
// settings (JVM system properties) uc.uid and uc.real_name. A sign-in or sign-out is announced to
// every component (loginEvent / logOutEvent), as the real client does. getMACContent signs a
// request with HMAC-SHA256 under the sign-in's key and puts the MAC header on it; the local
// servers map the header's token back to the user with getUidByToken.
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.CurrentUser;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.frame.exception.DaoException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UCManager {

    private static final UCManager INSTANCE = new UCManager();

    private final Map<Long, User> mUsers = new ConcurrentHashMap<>();
    private volatile CurrentUser mCurrentUser;
    private volatile String mAccessToken;
    private volatile byte[] mMacKey;

    public static UCManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public CurrentUser getCurrentUser() {
        if (mCurrentUser == null && System.getProperty("uc.uid") != null) {
            long uid = Long.parseLong(System.getProperty("uc.uid"));
            User user = mUsers.get(uid);
            start(user != null ? user : new User(uid, System.getProperty("uc.real_name", String.valueOf(uid))));
        }
        return mCurrentUser;
    }

    /** Signs the user in (and keeps it among the users), then tells the components. */
    public void signIn(User user) {
        start(user);
        MapScriptable param = new MapScriptable();
        param.put("uid", user.getUid());
        announce(true, param);
    }

    public void signOut() {
        mCurrentUser = null;
        mAccessToken = null;
        mMacKey = null;
        announce(false, new MapScriptable());
    }

    private synchronized void start(User user) {
        addUser(user);
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        mMacKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        mCurrentUser = new CurrentUser(user);
    }

    private static void announce(boolean login, MapScriptable param) {
        if (AppFactory.instance().isInited()) {
            ((ComponentManager) AppFactory.instance().getProtocol("cmp")).accountEvent(login, param);
        }
    }

    public void addUser(User user) {
        mUsers.put(user.getUid(), user);
    }

    public User getUserById(long uid, String realm) throws DaoException {
        User user = mUsers.get(uid);
        if (user == null) {
            throw new DaoException(404, "user " + uid + " not found",
                    new ExtraErrorInfo("UC/USER_NOT_EXIST", "user " + uid + " not found"));
        }
        return user;
    }

    /** The user a MAC header's token belongs to, or null for a token of no current sign-in. */
    public Long getUidByToken(String accessToken) {
        CurrentUser current = mCurrentUser;
        return current != null && accessToken != null && accessToken.equals(mAccessToken)
                ? current.getUser().getUid() : null;
    }

    /**
     * Signs the request: sets its header "Authorization: MAC id=..,nonce=..,mac=.." and returns
     * the parts as JSON {"access_token","nonce","mac"}; null when nobody is signed in.
     */
    public String getMACContent(IRequestDelegate request, boolean isReGet) {
        if (getCurrentUser() == null) {
            return null;
        }
        String nonce = System.currentTimeMillis() + ":" + UUID.randomUUID().toString().substring(0, 8);
        String text = nonce + "\n" + request.getMethod() + "\n" + request.getURI() + "\n" + request.getHost() + "\n";
        String sign;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mMacKey, "HmacSHA256"));
            sign = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        request.setRequestHead("Authorization", "MAC id=" + mAccessToken + ",nonce=" + nonce + ",mac=" + sign);
        return "{\"access_token\":\"" + mAccessToken + "\",\"nonce\":\"" + nonce + "\",\"mac\":\"" + sign + "\"}";
    }
}
