package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.CustomMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * Decoder of the bodies that the chat rows read as they are: the message keeps the body raw.
 */
public class CustomMessageDecoder implements IMessageDecoder {

    @Override
    public SDPMessageImpl parseMessage(String body) {
        CustomMessageImpl message = new CustomMessageImpl();
        message.setRawMessage(body);
        return message;
    }
}
