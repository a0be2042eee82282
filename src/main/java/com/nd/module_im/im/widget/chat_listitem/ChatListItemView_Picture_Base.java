/*
 * Base view for picture message rows: it inflates the picture layout and binds the shared status
 * views. setData binds the message, hides both GIF badges, lets the subclass draw through
 * makeContent, then shows file transfer state for messages not yet sent successfully. Tapping the
 * failure icon resends the message when the network is up.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.group.exception.GroupExceptionUtil;

import nd.sdp.android.im.core.utils.NetWorkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 聊天详情中图片类消息的基类界面
 *
 */
public abstract class ChatListItemView_Picture_Base extends ChatListItemViewBase{

	private double mProgress;
	
	protected ImageView mImgGifIconReceive;
	protected ImageView mImgGifIconSend;

	public ChatListItemView_Picture_Base(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		// The picture-specific views are bound before super.initView runs.
		final LayoutInflater inflater = getLayoutInflater(context);
        inflater.inflate(R.layout.im_chat_list_item_picture, this, true);
        mProgressSend = (TextView)findViewById(R.id.progress_send);
		mFailSend = (ImageView) findViewById(R.id.msg_status_send);
		mLSend = (LinearLayout) findViewById(R.id.llMy);
		mLReceive = (LinearLayout) findViewById(R.id.llContact);
		mPbSend = (ProgressBar) findViewById(R.id.pb_sending);
		mImgGifIconReceive = (ImageView) findViewById(R.id.imgGifIconReceive);
		mImgGifIconSend = (ImageView) findViewById(R.id.imgGifIconSend);
		super.initView(context);
	}

	@Override
	public void setData(final ISDPMessage message) {
		// A null message leaves the row untouched.
		if(message==null){
			return;
		}
		super.setData(message);
        // Both badges are hidden first because makeContent only ever turns one on.
        mImgGifIconReceive.setVisibility(View.GONE);
        mImgGifIconSend.setVisibility(View.GONE);
		// 生成消息内容
		makeContent();

		MessageStatus messageStatus = message.getStatus();
		// A successfully sent message skips the file transfer state entirely.
		if(messageStatus != MessageStatus.SEND_SUCCESS){// 只有当消息状态不是发送成功的时候，才显示文件状态
			setFileStatus(getSDPFile());// 设置文件传输状态
		}

		setMessageStatus(message);

		// 发送信息失败的View
		mFailSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvaiable(v.getContext())) {
					ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
					return;
				}
				IConversation conv = _IMManager.instance.getConversation(message.getConversationId());
				if (conv != null) {
					conv.sendMessage(message);
				}
			}
		});
	}

	public void setFileStatus(ISDPFile file) {

		// A null file or null status changes nothing; only locally originated messages show
		// progress or the failure icon.
		if (file == null || file.getStatus() == null) {
			return;
		}
		switch (file.getStatus()) {
			case TRANSMITTING://传输中，显示进度
				if (mIsFromLocal) {
					mProgressSend.setVisibility(View.VISIBLE);
					mProgressSend.setText((int) getProgress(file) + "%");
				}
				break;
			case TRANSMIT_FAIL:{//传输失败
				Log.e("chatLog", GroupExceptionUtil.getExceptionMessage(file.getErrorMsg(), R.string.im_chat_file_transmit_failed));
				if (mIsFromLocal) {
					mProgressSend.setVisibility(View.GONE);
					mFailSend.setVisibility(View.VISIBLE);
				}
				break;
			}
			case TRANSMIT_SUCCESS://传输成功
				if (mIsFromLocal) {
					mProgressSend.setVisibility(View.GONE);
					mFailSend.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Scales the transfer fraction to a truncated percentage, e.g. 0.456 gives 45, shown as "45%".
	 */
	public double getProgress(ISDPFile file) {
		mProgress = file.getTransmitProgress();
		return (int)(mProgress*100);
	}

	/**
	 * 获取文件
	 */
	abstract ISDPFile getSDPFile();

	/**
	 *　生成消息内容
	 */
	abstract void makeContent();

}
