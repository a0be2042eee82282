/*
 * Holds the Language-Template header, whose value is the template id that LanguageManager looks up
 * in the cache or on the server.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import nd.sdp.android.im.core.multiLanguage.BaseMessageHeader;

/**
 * 对应消息头：Language-Template
 */
public class MessageHeader_LanguageTemplate extends BaseMessageHeader {

    public static final String KEY_LANGUAGE_TEMPLATE = "Language-Template";
    public MessageHeader_LanguageTemplate() {
        mKey = KEY_LANGUAGE_TEMPLATE;
    }

    public String getValue() {
        return mValue;
    }

}
