/*
 * Shows a plain text message in a send or receive bubble. initView inflates the layout and finds
 * both text views and the time view. setData installs a link movement method whose long presses go
 * to mListener, then fills in the text and status and wires the resend button. setMessageText
 * turns the message into a span with links colored for the bubble side, and subclasses override it
 * to render other content. A long press on a link tags the view, so span click handlers can ignore
 * the click that follows.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

/**
 * 会话窗口 普通文本消息 {@link ChatListItemViewBase}
 */
public class ChatListItemView_Text extends ChatListItemViewBase {
    /**
     * Package visible, so subclasses in this package fill and read them.
     */
    TextView tv_receive;
    TextView tv_send;
    /**
     * The caller's listener, reached both directly from the item and through link long presses.
     */
    private View.OnLongClickListener mLongClickListener;

    public ChatListItemView_Text(Context context) {
        super(context);
        EmotionManager.getInstance().initData(context);
    }

    @Override
    protected void initView(Context context) {
        StyleUtils.getThemeInflater(context, R.style.im_chat_IMModuleTheme)
                .inflate(R.layout.im_chat_list_item_text, this, true);
        /*
         * 初始化核心组件
         */
        tv_send = (TextView) findViewById(R.id.tv_chatcontent_send);
        tv_receive = (TextView) findViewById(R.id.tv_chatcontent_receive);
        
        /**
         *  解决点击文本框背景色变化问题 
         */
		tv_send.setHighlightColor(getResources().getColor(
				R.color.im_chat_activity_link_text_send_highlight));
		tv_receive.setHighlightColor(getResources().getColor(
				R.color.im_chat_activity_link_text_receive_highlight));

        messageTimeView = (MessageTimeView) findViewById(R.id.messageTimeView);

        super.initView(context);
    }

    @Override
    public void setData(final ISDPMessage message) {
        if (message != null) {
            super.setData(message);
            // 设置链接
            LongClickableLinkMovementMethod movementmethod = new LongClickableLinkMovementMethod(mListener);
            tv_send.setMovementMethod(movementmethod);
            tv_receive.setMovementMethod(movementmethod);

            // Text first, then status; subclasses change only the text step.
            setMessageText(message);
            setMessageStatus(message);

            // 重发消息
            mFailSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IConversation iConversation = _IMManager.instance.getConversation(message.getConversationId());
                    if (iConversation != null) {
                        // 先从本地删除数据
                        iConversation.deleteMessage(message);
                        // 重发刚删除的消息
                        iConversation.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * 设置文本消息内容
     */
    protected void setMessageText(final ISDPMessage message) {
        String content = null;
        // Text messages show their own text; any other type falls back to the display content for
        // its type.
        if (message instanceof ITextMessage) {
            ITextMessage textMessage = (ITextMessage) message;
            content = textMessage.getText();
        } else {
            content = MessageUtils.getDisplayContentByType(getContext(), message);
        }

        // 兼容Windows文本换行（替换'\r'回车符为'\n'换行符）
        content = content.replace('\r', '\n');

        // '\r\n' thus becomes two newlines, so "a\r\nb" shows as a, a blank line, then b.
        SpannableString textSpan = new SpannableString(content);
        int linkColor;
        if (message.isFromSelf()) {
            linkColor = getResources().getColor(R.color.im_chat_activity_link_text_send);
            CommonUtils.appendSpan(getContext(), textSpan, (int)(tv_send.getTextSize()), linkColor);
            tv_send.setText(textSpan);
            
            /**
             * 解决点击文本框背景色变化问题
             */
            tv_send.setOnTouchListener(textViewOnToucher);
        } else {
            linkColor = getResources().getColor(R.color.im_chat_activity_link_text_receive);
            CommonUtils.appendSpan(getContext(), textSpan, (int)(tv_send.getTextSize()), linkColor);
            tv_receive.setText(textSpan);
            
            
            /**
             *  解决点击文本框背景色变化问题 
             */
            tv_receive.setOnTouchListener(textViewOnToucher);
        }
    }

    /**
     * 监听器，响应长按事件
     */
    private OnLongClickListener mListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Tags the pressed view so ImageClickSpan ignores the click that comes on release.
            // Returns true even with no listener, so the long press is always consumed.
            if (mLongClickListener != null) {
                v.setTag("onLongClick");
                mLongClickListener.onLongClick(ChatListItemView_Text.this);
            }
            return true;
        }
    };

    /**
     * 为核心item设置长按事件监听器
     */
    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        // Also stored, so long presses on links reach the same listener through mListener.
        this.setOnLongClickListener(listener);
        this.mLongClickListener = listener;
    }

    /**
     * 安卓上出现长按会触发点击的问题：选中的文字，没有被Clicked的第一行，会出现选中的效果，覆盖掉Span的颜色的问题。
     * 文字颜色会不对。 这里使用一个setPreessed的方式，来让TextView不会出现选中状态。
     */
    private OnTouchListener textViewOnToucher = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 让TextView失去click效果
                    v.setPressed(false);
                    break;
            }
            // Returning false lets the TextView still handle links and long presses itself.
            return false;
        }
    };
}
