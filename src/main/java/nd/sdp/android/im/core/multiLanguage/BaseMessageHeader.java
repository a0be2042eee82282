package nd.sdp.android.im.core.multiLanguage;

/**
 * A message header line "Key:Value"; a subclass names its key in its no-argument constructor.
 */
public class BaseMessageHeader {
    protected String mKey;
    protected String mValue;

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
