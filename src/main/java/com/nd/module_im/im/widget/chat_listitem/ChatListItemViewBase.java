package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatListItem;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Base of the chat rows: a message is shown in the user's own bubble (mLSend, on the right, with
 * its sending state) or in the other user's (mLReceive, on the left), under its time.
 * A subclass inflates its layout in initView, then calls this initView to find the common views.
 */
public abstract class ChatListItemViewBase extends LinearLayout implements IChatListItem {

    protected LinearLayout mLSend;
    protected LinearLayout mLReceive;
    protected TextView mProgressSend;
    protected ImageView mFailSend;
    protected ProgressBar mPbSend;
    protected MessageTimeView messageTimeView;
    protected ISDPMessage mMessage;
    /** Whether the message is the signed-in user's: the same flag under both names the rows use. */
    protected boolean mIsFromSelf;
    protected boolean mIsFromLocal;

    public ChatListItemViewBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initView(context);
    }

    protected void initView(Context context) {
        mLSend = (LinearLayout) findViewById(R.id.llMy);
        mLReceive = (LinearLayout) findViewById(R.id.llContact);
        mProgressSend = (TextView) findViewById(R.id.progress_send);
        mFailSend = (ImageView) findViewById(R.id.msg_status_send);
        mPbSend = (ProgressBar) findViewById(R.id.pb_sending);
        if (messageTimeView == null) {
            messageTimeView = (MessageTimeView) findViewById(R.id.messageTimeView);
        }
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return StyleUtils.getThemeInflater(context, R.style.im_chat_IMModuleTheme);
    }

    @Override
    public void setData(ISDPMessage message) {
        mMessage = message;
        mIsFromSelf = message.isFromSelf();
        mIsFromLocal = mIsFromSelf;
        if (mLSend != null) {
            ((View) mLSend.getParent()).setVisibility(mIsFromSelf ? VISIBLE : GONE);
            ((View) mLReceive.getParent()).setVisibility(mIsFromSelf ? GONE : VISIBLE);
        }
        if (messageTimeView != null) {
            messageTimeView.setData(message);
        }
    }

    @Override
    public ISDPMessage getData() {
        return mMessage;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Shows the sending state of the user's own message: sending, failed (tap to resend) or sent. */
    public void setMessageStatus(ISDPMessage message) {
        if (mPbSend == null || message.getStatus() == null) {
            return;
        }
        switch (message.getStatus()) {
            case SEND_SENDING:
                mPbSend.setVisibility(VISIBLE);
                mFailSend.setVisibility(GONE);
                break;
            case SEND_FAIL:
            case SEND_FORBIDDEN:
                mPbSend.setVisibility(GONE);
                mFailSend.setVisibility(VISIBLE);
                break;
            default:
                mPbSend.setVisibility(GONE);
                mFailSend.setVisibility(GONE);
                break;
        }
    }
}
