// Stand-in for the sign-in service's virtual organisations (VORG): the users of the sign-in
// stand-in belong to none, so the signed-in user's virtual organisation has no name.
package com.nd.android.smartcan.vorg;

public final class VORGManager {

    private static final VORGManager INSTANCE = new VORGManager();

    public static VORGManager getInstance() {
        return INSTANCE;
    }

    /** The name of the signed-in user's virtual organisation; null: none. */
    public String getVORGName() {
        return null;
    }
}
