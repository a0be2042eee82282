package nd.sdp.android.im.core.im.imCore.messageParser;

/**
 * Decoder of tel/json bodies: the chat rows read this body as it is, so the message keeps it raw.
 */
public class TelMessageDecoder extends CustomMessageDecoder {
}
