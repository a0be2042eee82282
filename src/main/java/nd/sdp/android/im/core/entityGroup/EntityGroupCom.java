/*
 * Static HTTP helpers for group lookups under GroupFactory.MAIN_GROUP_BASEURL. getEntityGroup
 * sends a GET by conversation id and returns the first group in the response, or null.
 * getSessionByGid sends a POST to the group's session path, and getGroupFileSessionByGid delegates
 * to GroupHttpCom. The first two methods add contact headers and let ResourceException propagate
 * to the caller.
 */
package nd.sdp.android.im.core.entityGroup;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.group.GroupFactory;
import nd.sdp.android.im.contact.group.GroupHttpCom;
import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.contact.group.groupFile.GroupFileSession;
import nd.sdp.android.im.contact.tool.ClientResourceTool;
import nd.sdp.android.im.core.utils.StringUtils;

/**
 * 获取群组的通信类
 *
 */
public final class EntityGroupCom {
	private static final String GET_ENTITY_GROUP = "/groups?convid=";
	// 获取群组Session
	private static final String GET_GROUP_SESSION = "/groups/%s/content/session";

	private EntityGroupCom(){};

	public static EntityGroup getEntityGroup(String conversationId) throws ResourceException {
        // The conversation id is appended unencoded as the query value, e.g. "abc" gives base +
        // "/groups?convid=abc".
        String url = GroupFactory.MAIN_GROUP_BASEURL  + GET_ENTITY_GROUP + conversationId;
        ClientResource cr = new ClientResource(url);
        ClientResourceTool.addContactHeader(cr);
        EntityGroupInfo info = cr.get(EntityGroupInfo.class);
        if(info!=null){
            List<EntityGroup> groups = info.getMembers();
            if(groups!=null&&!groups.isEmpty()){
                // When several groups come back, only the first is used; a null body or an empty
                // list falls through to null.
                return groups.get(0);
            }
        }
		return null;
	}

	public static GroupSession getSessionByGid(String gid) throws ResourceException {
        // The gid fills the %s, e.g. "123" gives base + "/groups/123/content/session".
        String url = String.format(GroupFactory.MAIN_GROUP_BASEURL + GET_GROUP_SESSION, gid);
        ClientResource cr = new ClientResource(url);
        ClientResourceTool.addContactHeader(cr);
        return cr.post(GroupSession.class);
	}

    public static GroupFileSession getGroupFileSessionByGid(String gid) {

        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        // A null or empty gid returns null before parsing; otherwise the string is converted with
        // StringUtils.getLong.
        long lGid = StringUtils.getLong(gid);
        return GroupHttpCom.getInstance().getGroupsContentSession(lGid);
    }
}
