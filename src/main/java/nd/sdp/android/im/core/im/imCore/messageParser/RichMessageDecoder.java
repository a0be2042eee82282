package nd.sdp.android.im.core.im.imCore.messageParser;

/**
 * Decoder of rich/xml bodies: the chat rows read this body as it is, so the message keeps it raw.
 */
public class RichMessageDecoder extends CustomMessageDecoder {
}
