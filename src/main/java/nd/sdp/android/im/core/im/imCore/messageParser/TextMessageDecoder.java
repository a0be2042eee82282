package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;

/**
 * Decoder of text bodies: the body is the text.
 */
public class TextMessageDecoder implements IMessageDecoder {

    @Override
    public SDPMessageImpl parseMessage(String body) {
        TextMessageImpl message = new TextMessageImpl();
        message.setRawMessage(body);
        return message;
    }
}
