// Stand-in for the user-center (UC) sign-in session: the signed-in user.
package com.nd.smartcan.accountclient.core;

public class CurrentUser {

    private final User mUser;

    public CurrentUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    /** The signed-in user's account, as the UC server gives it. */
    public User getUserInfo() throws AccountException {
        return mUser;
    }
}
