package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * The parsers of the content types, over the one registry of decoders, MessageDecoderFactory. A message
 * keeps the body it was built with, so packing it gives that body.
 */
public enum MessageParserFactory {
    instance;

    /** The parser of a content type, or null for one that has no decoder. */
    public IMessageParser getParser(String type) {
        final IMessageDecoder decoder = MessageDecoderFactory.instance.getDecoder(type);
        if (decoder == null) {
            return null;
        }
        return new IMessageParser() {
            @Override
            public String encodeMessage(SDPMessageImpl message) {
                return message.getRawMessage();
            }

            @Override
            public SDPMessageImpl decodeMessage(String body) {
                return decoder.parseMessage(body);
            }
        };
    }
}
