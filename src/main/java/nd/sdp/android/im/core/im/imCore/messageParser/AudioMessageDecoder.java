package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.CustomMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * Decoder of audio/xml bodies: the chat rows read this body as it is, so the message keeps it raw.
 */
public class AudioMessageDecoder implements IMessageDecoder {

    @Override
    public SDPMessageImpl parseMessage(String body) {
        CustomMessageImpl message = new CustomMessageImpl();
        message.setRawMessage(body);
        return message;
    }
}
