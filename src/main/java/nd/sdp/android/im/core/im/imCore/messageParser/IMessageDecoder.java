package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * Decodes the body of one content type into its message.
 */
public interface IMessageDecoder {
    SDPMessageImpl parseMessage(String body);
}
