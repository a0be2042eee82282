package com.nd.module_im.im.util;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.im.bean.AppMenuList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * App menus as the text AppMenuKeeper keeps, and their URLs: the placeholders a menu's URL may
 * hold are filled from the chat before it opens.
 * <ul>
 * <li>{gid}, {gname}, {convid}: the group, its name and the conversation (cooperation menus);</li>
 * <li>{myname}, {uid}, {othername}: the user, the other user's uid and name (video menus).</li>
 * </ul>
 */
public final class AppMenuUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private AppMenuUtil() {
    }

    public static String AppMenuList2String(AppMenuList list) throws IOException {
        return MAPPER.writeValueAsString(list);
    }

    /** The kept text as a list; null when there is none or it does not parse. */
    public static AppMenuList String2AppMenuList(String text) {
        if (text == null) {
            return null;
        }
        try {
            return MAPPER.readValue(text, AppMenuList.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static String replaceCmpCooprParam(String url, String gid, String groupName, String conversationId) {
        return url.replace("{gid}", encode(gid)).replace("{gname}", encode(groupName))
                .replace("{convid}", encode(conversationId));
    }

    public static String replaceCmpVedioParam(String url, String myName, String uid, String otherName) {
        return url.replace("{myname}", encode(myName)).replace("{uid}", encode(uid))
                .replace("{othername}", encode(otherName));
    }

    public static void gotoUrl(Context context, String url) {
        CommonUtils.handleUrlEventCMPAndHttp(context, url);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
