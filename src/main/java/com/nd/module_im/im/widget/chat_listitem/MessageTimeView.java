/*
 * Shows a message's time as abbreviated date and time text in the device's locale.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * The time a chat message was sent, above its bubble.
 */
public class MessageTimeView extends TextView {

    public MessageTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ISDPMessage message) {
        // getTime is passed as epoch milliseconds; FORMAT_ABBREV_ALL shortens month and weekday
        // names.
        setText(DateUtils.formatDateTime(getContext(), message.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
    }
}
