/*
 * Gathers string keys shared across the app: status and action keys, preference keys for session,
 * path, dentry ids, gender and image flags, configuration content keys and one error code string.
 * Only the string values are seen by whatever matches them, so renaming a constant is harmless
 * while changing a value breaks matching against anything saved or sent under the old string.
 */
package com.nd.photomeet.constant;

public class GlobalConstant {

    public static final String INFORM_STATUS = "inform_status";
    public static final String INFORM_STATUS_RECEIVE_ACTION = "inform_status_receive_action";
    public static final String UPLOAD_STATUS = "upload_status";
    public static final String UPLOAD_STATUS_RECEIVE_ACTION = "upload_status_receive_action";
    @Deprecated
    public static final String LAST_VIEW_IMAGES_LIST = "last_view_images_list";
    public static final String LAST_VIEW_IMAGE = "last_view_image";
    /**
     * The value reads view_images_total_number while the name says VIEWED, so search by the value
     * when tracing this key.
     */
    public static final String VIEWED_IMAGES_TOTAL_NUMBER = "view_images_total_number";

    public static final String LOCAL_FILE_PATH = "local_file_path";

    public static final String FIRST_ENTER_APP = "first_enter_app";

    public static final String UPLOAD_DENTRY_ID = "upload_dentry_id";

    //配置相关
    public static final String UPDATE_SYSTEM_CONFIG_CONTENT = "update_system_config_content";
    public static final String NOBODY_LIKES_TIP_CONTENT = "nobody_likes_tip_content";
    public static final String MATCH_SUCCESS_TIP_CONTENT = "match_success_tip_content";

    public static final String SYSTEM_LOCALE = "system_locale";
    /**
     * Unlike the lowercase keys around it, this value is a slash-separated uppercase code.
     */
    public static final String INFORMED_ERROR_CODE = "MEETYOU/PHOTO_IS_REPORTED";

    /**
     * SharedPreferences file name
     */
    public static final String PHOTO_MEET_SP_FILE_NAME = "photo_meet_sp_file";
    public static final String SP_KEY_SESSION = "photo_meet_session";
    public static final String SP_KEY_PATH = "photo_meet_path";
    public static final String SP_KEY_DENTRY_ID = "photo_meet_dentry_id";
    //存放用户信息的键
    @Deprecated
    public static final String LOGIN_USER_INFO = "login_user_info";

    //User's gender
    public static final String LOGIN_USER_GENDER = "login_user_gender";

    //User's dentry id
    public static final String LOGIN_USER_DENTRY_ID = "login_user_dentry_id";

    //是否已经设置了图片标识键值
    public static final String HAS_SET_IMAGE = "has_set_image";


    //该次启动App是否忽略了设置图片的提示
    public static final String IGNORE_SET_IMAGE_THIS_TIME = "ignore_set_image_this_time";

}
