package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Content types of messages: the view-type value of the chat rows (at most 14) and the MIME-like strings
 * of the header Content-Type, the first of which is the one a new message is sent with.
 */
public enum ContentType {
    TEXT(1, "text/plain", "text/xml"),
    AUDIO(2, "audio/xml"),
    VIDEO(3, "video/xml"),
    PICTURE(4, "image/xml", "img/xml"),
    FILE(5, "file/xml", "folder/xml"),
    SYSTEM(6, "ntf/json"),
    SYSTEM_P2P(7, "ntf/json"),
    BOX(8, "box/xml"),
    STREAM(9, "stream/xml"),
    CONTROL(10, "ctl/json"),
    RICH(11, "rich/xml"),
    LINK(12, "link/xml");

    private final int mValue;
    private final String[] mStrings;

    ContentType(int value, String... strings) {
        mValue = value;
        mStrings = strings;
    }

    public int getValue() {
        return mValue;
    }

    public String getStringValue() {
        return mStrings[0];
    }

    /** The type of a Content-Type string (SYSTEM for "ntf/json"); null for one no row shows. */
    public static ContentType getTypeByString(String type) {
        for (ContentType contentType : values()) {
            for (String s : contentType.mStrings) {
                if (s.equalsIgnoreCase(type)) {
                    return contentType;
                }
            }
        }
        return null;
    }
}
