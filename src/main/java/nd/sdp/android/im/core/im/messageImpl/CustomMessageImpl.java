package nd.sdp.android.im.core.im.messageImpl;

/**
 * A message whose body the SDK does not decode (a content type without a class of its own); readers take
 * its raw body.
 */
public class CustomMessageImpl extends SDPMessageImpl {
}
