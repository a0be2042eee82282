/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package nd.sdp.android.im.core.im.conversation.decorate;

public interface IConversationDecorator {
}
