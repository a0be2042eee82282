/*
 * Holds IM module settings as static fields that are shared across the whole process. Values are
 * set through the setters and read back through the getters, with no locking and no volatile
 * fields. Some getters compute their answer instead: component checks ask AppFactory whether a
 * component id is registered, the virtual-organization check asks VORGManager for a name, and the
 * forced-logout page falls back to a built-in default.
 */
package com.nd.module_im.appFactoryComponent;

import android.text.TextUtils;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.vm.PageUri;

public final class IMComConfig {
    /**
     * Most boolean switches start out true or false as written here. They keep that value until a
     * setter changes it.
     */
    private static boolean sOrgTreeVisable = true;
    private static boolean sOrgSearchAvailable = true;
    /**
     * Stays null until setBugFeedBackName is called. The getter returns null before that.
     */
    private static String sBugFeedBackName;
    private static String sBugFeedBackUid;
    private static boolean sRecentContactRightBtnVisible = true;
    private static boolean sOrgCodeVisable = true;
    private static PageUri sForceLogoutPageUri;
    private static boolean sMessageVoiceRemind = false;
    private static boolean sMessageVibrateRemind = false;
    /**
     * The three sort strings start out empty rather than null. The setters store whatever they are
     * given, including null.
     */
    private static String sNormalNavSort = "";
    private static String sRectTitleSort = "";
    private static String sContactTitleSort = "";
    private static boolean sCloseFriend = false;
    private static boolean sIncrementEnable = true;
    /**
     * Both meeting pages stay null until set. The matching isXxxAvailable methods treat a null
     * page, or a page with an empty URL, as not available.
     */
    private static PageUri mImCreateMettingPage = null;
    private static PageUri mImJoinMettingPage = null;
    /**
     * These booleans have no initializer, so they are false until set.
     */
    private static boolean sFileAideVisible;

    private static boolean sShowContactTabInRecentList; //是否在最近偶列表显示联系人tab
    private static boolean sSupportMsgBurn; //是否支持焚尽消息

    public static void setOrgTreeVisable(boolean enable) {
        sOrgTreeVisable = enable;
    }

    public static boolean getOrgTreeVisable() {
        return sOrgTreeVisable;
    }

    public static boolean isOrgSearchAvailable() {
        return sOrgSearchAvailable;
    }

    public static void setOrgSearchAvailable(boolean orgSearchAvailable) {
        sOrgSearchAvailable = orgSearchAvailable;
    }

    /**
     * The VORGManager name is read again on every call and never cached. The result is true only
     * when that name is non-empty.
     */
    public static boolean getVOrgListVisible() {
        String vorgName = VORGManager.getInstance().getVORGName();
        return !TextUtils.isEmpty(vorgName);
    }

    /**
     * 判断Component是否存在
     *
     * @param componentId Component ID
     * @return boolean
     */
    public static boolean isComponentAvailable(String componentId) {
        // A null or empty id returns false before AppFactory is queried. Otherwise the result
        // depends only on whether getComponent returns a non-null component.
        return !TextUtils.isEmpty(componentId)
                && AppFactory.instance().getComponent(componentId) != null;
    }

    /**
     * 是否支持二维码Component
     *
     * @return boolean
     */
    public static boolean isQrCodeAvailable() {
        // Each of these availability checks passes one fixed component id to isComponentAvailable.
        return isComponentAvailable("com.nd.social.qr-code");
    }

    /**
     * 是否支持网盘Component
     *
     * @return boolean
     */
    public static boolean isNetDiskAvailable() {
        return isComponentAvailable("com.nd.social.netdisk");
    }

    /**
     * 是否有群论坛模块
     *
     * @return
     */
    public static boolean isHasGroupForum() {
        return isComponentAvailable("com.nd.social.forum");
    }

    /**
     * 是否有ERP接口
     * @return
     */
    public static boolean isERPAvaiable() {
        return isComponentAvailable("com.nd.social.ERP");
    }

    /**
     * 是否收藏接口有效
     *
     * @return
     */
    public static boolean isCollectionAvailable() {
        return isComponentAvailable("com.nd.social.collection");
    }

    /**
     * 是否行为接口有效
     *
     * @return
     */
    public static boolean isActAvailable() {
        return isComponentAvailable("com.nd.social.activity");
    }

    /**
     * 是否有表情商城模块
     *
     * @return
     */
    public static boolean hasSmileyMall() {
        // This one calls AppFactory directly. With a constant non-empty id, the result matches
        // what isComponentAvailable would return.
        return AppFactory.instance().getComponent("com.nd.social.emotionmall") != null;
    }

    /**
     * 设置Bug反馈名
     *
     * @param bugFeedBackName Bug反馈名
     */
    public static void setBugFeedBackName(String bugFeedBackName) {
        sBugFeedBackName = bugFeedBackName;
    }

    public static String getBugFeedBackName() {
        return sBugFeedBackName;
    }

    /**
     * 设置Bug反馈用户ID
     *
     * @param bugFeedBackUid Bug反馈用户ID
     */
    public static void setBugFeedBackUid(String bugFeedBackUid) {
        sBugFeedBackUid = bugFeedBackUid;
    }

    public static String getBugFeedBackUid() {
        return sBugFeedBackUid;
    }

    public static void setShowContactTabInRecentList(boolean visable) {
        sShowContactTabInRecentList = visable;
    }

    public static boolean getShowContactTabInRecentList() {
        return sShowContactTabInRecentList;
    }

    public static void setRecentContactRightBtnVisible(boolean visable) {
        sRecentContactRightBtnVisible = visable;
    }

    public static boolean getRecentContactRightBtnVisible() {
        return sRecentContactRightBtnVisible;
    }

    /**
     * 强制下线后自定义跳转Page
     *
     * @param pageUri 自定义跳转Page的PageUri
     */
    public static void setForceLogoutPageUri(PageUri pageUri) {
        sForceLogoutPageUri = pageUri;
    }

    public static PageUri getForceLogoutPageUri() {
        // If no page was set, or the stored page has an empty URL, the default logout page
        // replaces the stored value. From then on every call returns that same object until
        // setForceLogoutPageUri is called again.
        if (sForceLogoutPageUri == null || TextUtils.isEmpty(sForceLogoutPageUri.getPageUrl())) {
            sForceLogoutPageUri = new PageUri("cmp://com.nd.sdp.uc_component/logout");
        }

        return sForceLogoutPageUri;
    }

    public static boolean isOrgCodeVisable() {
        return sOrgCodeVisable;
    }

    public static void setOrgCodeVisable(boolean visable) {
        sOrgCodeVisable = visable;
    }

    public static void setImCreateMettingPage(PageUri imCreateMettingPage) {
        mImCreateMettingPage = imCreateMettingPage;
    }

    public static PageUri getImCreateMettingPage() {
        return mImCreateMettingPage;
    }

    public static boolean isImCreateMettingPageAvailable() {
        // This checks both that a page is stored and that its URL is non-empty. The plain getter
        // can return null, so callers should check here first.
        return mImCreateMettingPage != null && !TextUtils.isEmpty(mImCreateMettingPage.getPageUrl());
    }

    public static void setImJoinMettingPage(PageUri imJoinMettingPage) {
        mImJoinMettingPage = imJoinMettingPage;
    }

    public static PageUri getImJoinMettingPage() {
        return mImJoinMettingPage;
    }

    public static boolean isImJoinMettingPageAvailable() {
        // This applies the same rule as the create-meeting check.
        return mImJoinMettingPage != null && !TextUtils.isEmpty(mImJoinMettingPage.getPageUrl());
    }

    public static void setMessageVoiceRemind(boolean remind) {
        sMessageVoiceRemind = remind;
    }

    public static void setMessageVibrateRemind(boolean remind) {
        sMessageVibrateRemind = remind;
    }

    public static boolean getMessageVoiceRemind() {
        return sMessageVoiceRemind;
    }

    public static boolean getMessageVibrateRemind() {
        return sMessageVibrateRemind;
    }

    public static String getNormalNavSort() {
        return sNormalNavSort;
    }

    public static void setNormalNavSort(String normalNavSort) {
        sNormalNavSort = normalNavSort;
    }

    /**
     * 获取好友是否在最近联系人列表显示标志.
     * @return
     */
    public static boolean isCloseFriend() {
        return sCloseFriend;
    }

    /**
     * 设置好友是否在最近联系人列表显示标志.
     * @param closeFriend
     */
    public static void setCloseFriend(boolean closeFriend) {
        sCloseFriend = closeFriend;
    }

    public static void setOrgIncrementEnable(boolean enable) {
        sIncrementEnable = enable;
    }

    public static boolean getOrgIncrementEnable() {
        return sIncrementEnable;
    }

    public static String getRectTitleSort() {
        return sRectTitleSort;
    }

    public static void setRectTitleSort(String rectTitleSort) {
        sRectTitleSort = rectTitleSort;
    }

    public static String getContactTitleSort() {
        return sContactTitleSort;
    }

    public static void setContactTitleSort(String contactTitleSort) {
        sContactTitleSort = contactTitleSort;
    }
    public static boolean isFileAideVisible() {
        return sFileAideVisible;
    }

    public static void setFileAideVisible(boolean fileAideVisible) {
        sFileAideVisible = fileAideVisible;
    }

    /**
     * 是否支持焚尽消息
     * @param supportMsgBurn
     */
    public static void setSupportMsgBurn(boolean supportMsgBurn)
    {
        sSupportMsgBurn = supportMsgBurn;
    }

    /**
     * 是否支持焚尽消息
     * @return
     */
    public static boolean isSupportMsgBurn()
    {
        return sSupportMsgBurn;
    }

}
