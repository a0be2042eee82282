package com.nd.smartcan.accountclient.core;

/**
 * Stand-in for the UC sign-in session: the signed-in user.
 */
public class CurrentUser {

    private final User mUser;

    public CurrentUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
