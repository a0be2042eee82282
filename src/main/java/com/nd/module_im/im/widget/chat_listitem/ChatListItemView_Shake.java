/*
 * Shows a shake message as a text bubble. initView inflates the text item layout and finds both
 * text views, and setData fills the one for the sender's side with the display text and a shake
 * icon. The icon placement mirrors the bubble: on the left for your own messages and on the right
 * for others'.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 会话窗口 抖动消息
 */
public class ChatListItemView_Shake extends ChatListItemViewBase{
    /**
     * Own copies of the text views, found in initView; setData fills only the one for the sender's
     * side.
     */
    TextView tv_receive;
    TextView tv_send;

    public ChatListItemView_Shake(Context context) {
        super(context);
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
        
        // Called after inflation, so the base class setup runs once the layout is in place.
        super.initView(context);
    }

    @Override
    public void setData(ISDPMessage message) {
        if (message != null) {
            super.setData(message);
            String content = MessageUtils.getDisplayContentByType(getContext(), message);
            if(message.isFromSelf()){
                tv_send.setText(content);
                tv_send.setCompoundDrawablesWithIntrinsicBounds(R.drawable.im_chat_icon_shake_me,0,0,0);
                // A 5 pixel gap between the icon and the text.
                tv_send.setCompoundDrawablePadding(5);
                
                tv_send.setOnTouchListener(textViewOnToucher);
            }else {
                tv_receive.setText(content);
                tv_receive.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.im_chat_icon_shake_other,0);
                tv_receive.setCompoundDrawablePadding(5);
                
                tv_receive.setOnTouchListener(textViewOnToucher);
            }
        }
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        // Attaches the listener to the whole item only; the text views get no separate long-click
        // routing.
        this.setOnLongClickListener(listener);
    }
    
    	/**
	 * 解决文本点击无背景色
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
			return false;
		}
	};
}
