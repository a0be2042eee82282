/*
 * Relative REST paths for the service, with ${name} placeholders to be filled per request, plus
 * the placeholder names and query fragments used to fill them.
 */
package com.nd.photomeet.sdk;

public class Api {
    public static final String USER_INFO = "/users/${user_id}";
    public static final String BEATING = "/users/${anonym_id}/action/heartbeat";
    public static final String ADMIRER_COUNT = "/users/${user_id}/admirers/actions/count";
	public static final String INFORM = "/informations";
	public static final String USER_ACCESS = "/users/${user_id}/actions/access";

    public static final String PHOTOS_LIST = "/photos?user_id=${user_id}";
    public static final String CHANGE_PHOTO = "/users/${user_id}/photos";
    public static final String GET_PHOTO = "/photos/${dentry_id}";

    public static final String GET_PHOTO_SESSIONS = "/cs/pphoto/sessions";
    public static final String POST_SESSIONS = "/cs/sessions";

	public static final String CHAT_TO_WHO = "/users/${user_id}/chats/${to_user_id}";
	/**
	 * Paging uses the $offset and $limit query parameters; Conts.DEFAULT_OFFSET and DEFAULT_LIMIT
	 * hold 0 and 10 as default paging values.
	 */
	public static final String MUTUAL_LOVERS = "/users/${user_id}/mutual_lovers?$offset=${offset_value}&$limit=${limit_value}";
    public static final String SYSTEM_CONFIG = "/sysconfig/${key}";
    
    public static final String PHOTO = "/photos/";

    /**
     * Placeholder names here match the tokens in the paths above, so URL_PARAM_PREFIX + USER_ID +
     * URL_PARAM_SUFFIX yields ${user_id}.
     */
    public static final class Conts {
        public static final String USER_ID = "user_id";
        public static final String ANONYM_ID = "anonym_id";
        public static final String URL_PARAM_PREFIX = "${";
        public static final String URL_PARAM_SUFFIX = "}";
        public static final int DEFAULT_OFFSET = 0;
        public static final int DEFAULT_LIMIT = 10;
        public static final String OFFSET_VALUE = "offset_value";
        public static final String LIMIT_VALUE = "limit_value";
		/**
		 * These two fragments match the paging part of MUTUAL_LOVERS, with OFFSET starting the
		 * query string and LIMIT appended after it.
		 */
		public static final String LIMIT = "&$limit=";
		public static final String OFFSET = "?$offset=";
        public static final String KEY = "key";
        /**
         * Starts with '?', so it begins a query string rather than extending one.
         */
        public static final String LOCALE_TYPE = "?locale_type=";
        public static final String DENTRY_ID = "dentry_id";
        public static final String TO_USER_ID = "to_user_id";
    }
    
}
