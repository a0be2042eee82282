/*
 * Answers the chat rows' questions about a message and turns any message into one line of display
 * text. getDisplayContentByType checks for a recall first, then maps the content type to a
 * localized label, the message's own text, a JSON field, or markup reduced to plain text.
 * isShakeMessage and the system cases read the raw body through json, which gives an empty object
 * when the body does not parse, so their lookups fall back to defaults instead of throwing.
 */
package com.nd.module_im.im.util;

import android.content.Context;
import android.text.Html;

import com.nd.module_im.R;

import org.json.JSONException;
import org.json.JSONObject;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ILinkMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

/**
 * What the chat rows ask of a message: recalled, a shake, in a group, and the text that shows it.
 * A control message is a shake when its JSON "cmd" is "shake"; a system message shows its JSON
 * "content".
 */
public final class MessageUtils {

    /**
     * Compared with equalsIgnoreCase, so a "cmd" of "Shake" or "SHAKE" also counts as a shake.
     */
    private static final String CMD_SHAKE = "shake";

    private MessageUtils() {
    }

    public static boolean isRecalledMessage(ISDPMessage message) {
        // Compares the message's int flag with the enum's value; only RECALL_RECEIVED counts, so
        // any other flag is shown as a normal message.
        return message.getRecallFlag() == RecallFlag.RECALL_RECEIVED.getValue();
    }

    public static boolean isShakeMessage(ISDPMessage message) {
        // The type is checked first, so JSON is parsed only for control messages; an unparseable
        // body gives an empty object, whose optString("cmd") is "", so the result is false.
        return ContentType.getTypeByString(message.getContentType()) == ContentType.CONTROL
                && CMD_SHAKE.equalsIgnoreCase(json(message).optString("cmd"));
    }

    public static boolean isGroupMessage(ISDPMessage message) {
        // The conversation is looked up by id in the IM manager on each call.
        return ConversationUtils.isGroupConversation(_IMManager.instance.getConversation(message.getConversationId()));
    }

    /**
     * Gives the one-line text for a message, used by chat tips and recent-conversation rows.
     */
    public static String getDisplayContentByType(Context context, ISDPMessage message) {
        // Checked before the type, so a recalled message of any type shows only the recalled text.
        if (isRecalledMessage(message)) {
            return context.getString(R.string.im_chat_message_recalled);
        }
        ContentType type = ContentType.getTypeByString(message.getContentType());
        // A content-type string the enum does not know gives null here and is shown as an unknown
        // message.
        if (type == null) {
            return context.getString(R.string.im_chat_message_unknown);
        }
        switch (type) {
            case TEXT:
                // Falls back to the raw body when the object is not an ITextMessage.
                return message instanceof ITextMessage ? ((ITextMessage) message).getText() : message.getRawMessage();
            case AUDIO:
                return context.getString(R.string.im_chat_message_audio);
            case VIDEO:
                return context.getString(R.string.im_chat_message_video);
            case PICTURE:
                return context.getString(R.string.im_chat_message_picture);
            case FILE:
                // Label followed by the file's name, or the label alone when the message is not an
                // IFileMessage or has no file.
                return context.getString(R.string.im_chat_message_file)
                        + (message instanceof IFileMessage && ((IFileMessage) message).getFile() != null
                        ? ((IFileMessage) message).getFile().getName() : "");
            case LINK:
                // Label followed by the link's title, or the label alone when the message is not
                // an ILinkMessage.
                return context.getString(R.string.im_chat_message_link)
                        + (message instanceof ILinkMessage ? ((ILinkMessage) message).getTitle() : "");
            case CONTROL:
                if (isShakeMessage(message)) {
                    // The shake text depends on the sender: one string for the user's own shake,
                    // another for the other user's.
                    return context.getString(message.isFromSelf() ? R.string.im_chat_message_shake_me
                            : R.string.im_chat_message_shake_other);
                }
                return context.getString(R.string.im_chat_message_unknown);
            case SYSTEM:
            case SYSTEM_P2P:
                // Shows the JSON "content" field, or the raw body when that field is missing or
                // the body is not JSON.
                return json(message).optString("content", message.getRawMessage());
            default:
                // rich, box and stream bodies are markup: their text
                return Html.fromHtml(String.valueOf(message.getRawMessage())).toString().trim();
        }
    }

    /**
     * Parses the raw body; a null body or one that is not a JSON object gives a new empty object,
     * never an exception.
     */
    private static JSONObject json(ISDPMessage message) {
        try {
            return new JSONObject(message.getRawMessage());
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
