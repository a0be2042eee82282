package com.nd.module_im.viewInterface.chat.chatListItem;

import android.content.Context;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Makes the chat rows. A creator for all messages gives the row of a message and the view types
 * of the list (getView, getViewType, getMaxViewTypeValue); a creator for one kind of row makes it
 * (createView). Each implements the part it serves; the rest answers "none".
 */
public interface IMessageViewCreator {

    /** The row that shows the message, or null when this creator has none for it. */
    default IChatListItem getView(Context context, ISDPMessage message) {
        return null;
    }

    /** The largest value getViewType returns. */
    default int getMaxViewTypeValue() {
        return 0;
    }

    /** The list's view type of the message's row: rows of one type are reused for each other. */
    default int getViewType(ISDPMessage message) {
        return 0;
    }

    /** A new row of this creator's kind, or null. */
    default IChatListItem createView(Context context) {
        return null;
    }
}
