// Stand-in for the user-center (UC) account of a person: uid and the organisation's extra info
// (keys such as real_name, node_name, joindate, gender).
package com.nd.smartcan.accountclient.core;

import java.util.HashMap;
import java.util.Map;

public class User {

    private final long mUid;
    private final Map<String, Object> mOrgExInfo = new HashMap<>();

    /** Nobody yet (uid 0). */
    public User() {
        mUid = 0;
    }

    public User(long uid, String realName) {
        mUid = uid;
        mOrgExInfo.put("real_name", realName);
    }

    public long getUid() {
        return mUid;
    }

    public Map<String, Object> getOrgExInfo() {
        return mOrgExInfo;
    }
}
