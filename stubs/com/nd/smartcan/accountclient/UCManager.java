package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.CurrentUser;
import com.nd.smartcan.accountclient.core.User;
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

/**
 * Stand-in for the user-center (UC) sign-in client. No sign-in server: the people are kept in
 * memory (addUser), and the signed-in one is set by signIn(User) or by the settings (JVM system
 * properties) uc.uid and uc.real_name. getMACContent signs a request with HMAC-SHA256 under a key
 * made for the sign-in, as the MAC header of the real client.
 */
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
            signIn(user != null ? user : new User(uid, System.getProperty("uc.real_name", String.valueOf(uid))));
        }
        return mCurrentUser;
    }

    /** Signs the user in (and keeps it among the users). */
    public void signIn(User user) {
        addUser(user);
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        mMacKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        mCurrentUser = new CurrentUser(user);
    }

    public void signOut() {
        mCurrentUser = null;
        mAccessToken = null;
        mMacKey = null;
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

    /**
     * The MAC authorization of a request, as JSON {"access_token","nonce","mac"}; null when
     * nobody is signed in.
     */
    public String getMACContent(IRequestDelegate request, boolean isReGet) {
        if (getCurrentUser() == null) {
            return null;
        }
        String nonce = System.currentTimeMillis() + ":" + UUID.randomUUID().toString().substring(0, 8);
        String text = nonce + "\n" + request.getMethod() + "\n" + request.getURI() + "\n" + request.getHost() + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mMacKey, "HmacSHA256"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return "{\"access_token\":\"" + mAccessToken + "\",\"nonce\":\"" + nonce + "\",\"mac\":\"" + sign + "\"}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
