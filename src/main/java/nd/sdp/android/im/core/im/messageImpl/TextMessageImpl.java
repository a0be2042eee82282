package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

/**
 * A text message: the body is the text.
 */
public class TextMessageImpl extends SDPMessageImpl implements ITextMessage {

    public TextMessageImpl() {
    }

    /** A new text message to send. */
    public TextMessageImpl(String text) {
        contentType = ContentType.TEXT.getStringValue();
        rawMessage = text;
    }

    @Override
    public String getText() {
        return rawMessage;
    }
}
