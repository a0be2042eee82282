package nd.sdp.android.im.sdk.im.message;

/**
 * A text message (text/plain).
 */
public interface ITextMessage extends ISDPMessage {
    String getText();
}
