/*
 * Holds the Support-Languages header, a comma-separated list of language codes whose first entry
 * is the message's default language. It answers whether a device language is that default or is
 * supported at all. A code such as "en-US" also matches through its part before the first hyphen.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import android.text.TextUtils;

import nd.sdp.android.im.core.multiLanguage.BaseMessageHeader;

/**
 * 对应消息头：Support-Languages
 */
public class MessageHeader_SupportLanguage extends BaseMessageHeader {

    public static final String KEY_SUPPORT_LANGUAGE = "Support-Languages";

    private String[] mSupportLanguage;

    public MessageHeader_SupportLanguage(){
        mKey = KEY_SUPPORT_LANGUAGE;
    }

    /**
     * Splits the raw value on the first query and keeps the array; entries are compared exactly as
     * split, so spaces around commas stay part of a code.
     */
    private void initSupportLanguage(){
        if (mSupportLanguage == null && !TextUtils.isEmpty(mValue)) {
            mSupportLanguage = mValue.split(",");
        }
    }

    /**
     * 判断是否为默认语言
     * @param locale 语言
     * @return true:默认语言；false:非默认语言
     */
    public boolean isDefaultLocale(String locale) {
        boolean isDefault = false;
        initSupportLanguage();
        if (locale == null || mSupportLanguage == null || mSupportLanguage.length == 0) {
            return isDefault;
        }
        // Tries an exact match with the first entry, then the prefix: with "zh,en", "zh-CN" is the
        // default and "en" is not.
        if (mSupportLanguage[0].equals(locale)) {
            isDefault = true;
        } else {
            int index = locale.indexOf("-");
            if (index > -1) {
                String prefix = locale.substring(0, index);
                isDefault = mSupportLanguage[0].equals(prefix);
            }
        }
            
        return isDefault;
    }
    
    /**
     * 判断是否支持当前语言格式化模板
     * @param locale 当地区域语言
     * @return true:支持；false:不支持
     */
    public boolean isSupportLocale(String locale) {
        boolean isSupport = false;

        initSupportLanguage();
        if (locale == null || mSupportLanguage == null || mSupportLanguage.length == 0) {
            return isSupport;
        }
        // Tries an exact match against every entry first, then the prefix, e.g. with "zh,en" both
        // "en" and "en-GB" are supported but "fr" is not.
        for (String lang : mSupportLanguage) {
            isSupport = lang.equals(locale);
            if (isSupport) {
                break;
            }
        }
        if (!isSupport) {
            int index = locale.indexOf("-");
            if (index > -1) {
                String prefix = locale.substring(0, index);
                for (String lang : mSupportLanguage) {
                    isSupport = lang.equals(prefix);
                    if (isSupport) {
                        break;
                    }
                }
            } 
        }

        return isSupport;
    }

    /**
     * Returns the raw header text, not the parsed list.
     */
    public String getSupportLanguage(){
        return mValue;
    }
}
