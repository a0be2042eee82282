package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * Packs a message's body for sending and decodes a received body, for one content type.
 */
public interface IMessageParser {
    String encodeMessage(SDPMessageImpl message);

    SDPMessageImpl decodeMessage(String body);
}
