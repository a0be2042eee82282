/*
 * Shows a link-share chat message as a card with an icon, title, summary and source line. Two
 * copies of one layout are built up front, one styled as the sender's bubble and one as the
 * receiver's, and setData shows only the copy that matches who sent the message. setData fills
 * that card from the ILinkMessage and loads its picture through ImageLoader. It also tags both
 * containers with this item, so the shared click listener can find the message and open its URL.
 * Tapping the failure marker resends only when a network is available.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.DisplayUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.widget.MaskShapImageView;
import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.utils.NetWorkUtils;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.ILinkMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class ChatListItemView_Link extends ChatListItemView{

	private RelativeLayout sendRootView;
	private RelativeLayout receiveRootView;
	
	private ImageView ivSendLinkIcon;
	private TextView tvSendLinkTitle;
	private TextView tvSendLinkContent;
	private TextView tvSendLinkFrom;	
	private ImageView ivReceiveLinkIcon;
	private TextView tvReceiveLinkTitle;
	private TextView tvReceiveLinkContent;
	private TextView tvReceiveLinkFrom;
	private ILinkMessage mMessage;
	
	/**
	 * The item is read back from the view tag rather than captured, and the tag is set in setData
	 * and setLongClickListener. A click on a view without that tag, or before any link message is
	 * bound, does nothing.
	 */
	View.OnClickListener onLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag != null && (tag instanceof ChatListItemView_Link)){
				ChatListItemView_Link item = (ChatListItemView_Link)tag;
				if(item != null && item.getMessage() != null){
					CommonUtils.handleUrlEventCMPAndHttp(v.getContext(), item.getMessage().getUrl());
				}
			}			
		}
	};

	public ChatListItemView_Link(Context context) {
		super(context);
		initLinkView(context);
	}
	

	/**
	 * Both cards are inflated from the same layout and differ only in background drawables and
	 * margins. The send icon gets a 12dp left margin and the receive icon 17dp. The send content
	 * area gets a 12dp right margin and the receive content area 10dp.
	 */
	private void initLinkView(Context context) {
		sendRootView = (RelativeLayout) this.getLayoutInflater(context).inflate(R.layout.im_chat_list_item_link, null);
		MaskShapImageView bgViewSend = (MaskShapImageView) sendRootView.findViewById(R.id.msiv_link_bg);
		bgViewSend.setShapeImageResource(R.drawable.im_chat_dialog_bg_me_normal);
		bgViewSend.setMaskImageResource(R.drawable.im_chat_dialog_bg_me_pic_selector);
		
		ivSendLinkIcon = (ImageView) sendRootView.findViewById(R.id.iv_link_icon);
		tvSendLinkTitle = (TextView) sendRootView.findViewById(R.id.tv_link_title);
		tvSendLinkContent = (TextView) sendRootView.findViewById(R.id.tv_link_content);
		tvSendLinkFrom = (TextView) sendRootView.findViewById(R.id.tv_link_from);		
		LinearLayout sendContentArea = (LinearLayout) sendRootView.findViewById(R.id.ll_title_and_content);
		int dp10 = DisplayUtil.dip2px(getContext(), 10);
		int dp12 = DisplayUtil.dip2px(getContext(), 12);
		int dp17 = DisplayUtil.dip2px(getContext(), 17);
		resetMargins(ivSendLinkIcon, dp12, dp10, dp10, dp10);
		resetMargins(sendContentArea, 0, 0, dp12, dp10);
	
		
		receiveRootView = (RelativeLayout) this.getLayoutInflater(context).inflate(R.layout.im_chat_list_item_link, null);
		MaskShapImageView bgViewReceive = (MaskShapImageView) receiveRootView.findViewById(R.id.msiv_link_bg);
		bgViewReceive.setShapeImageResource(R.drawable.im_chat_dialog_bg_other_normal);
		bgViewReceive.setMaskImageResource(R.drawable.im_chat_dialog_bg_other_pic_selector);
		ivReceiveLinkIcon = (ImageView) receiveRootView.findViewById(R.id.iv_link_icon);
		tvReceiveLinkTitle = (TextView) receiveRootView.findViewById(R.id.tv_link_title);
		tvReceiveLinkContent = (TextView) receiveRootView.findViewById(R.id.tv_link_content);
		tvReceiveLinkFrom = (TextView) receiveRootView.findViewById(R.id.tv_link_from);
		LinearLayout receiveContentArea = (LinearLayout) receiveRootView.findViewById(R.id.ll_title_and_content);		
		resetMargins(ivReceiveLinkIcon, dp17, dp10, dp10, dp10);
		resetMargins(receiveContentArea, 0, 0, dp10, dp10);
		
		// The outer containers are cleared to transparent so nothing is painted behind each card's
		// own shaped background.
		mLSend.setBackgroundColor(getResources().getColor(R.color.im_chat_transparent));
		mLReceive.setBackgroundColor(getResources().getColor(R.color.im_chat_transparent));
		mLSend.addView(sendRootView);
		mLReceive.addView(receiveRootView);
	}
	
	
	@Override
	public void setData(ISDPMessage message){
		super.setData(message);
		// Only LinkMessageImpl instances are rendered. Any other message returns right after the
		// base class update, leaving mMessage and the card views unchanged.
		if(message == null || !(message instanceof LinkMessageImpl)){
			return;
		}
		mMessage = (ILinkMessage) message;
		if(mIsFromSelf){
			sendRootView.setVisibility(View.VISIBLE);
			receiveRootView.setVisibility(View.GONE);		
			
			String title = mMessage.getTitle();
			// A null or empty title hides the title row. The else branch sets it visible again,
			// because the same item can be rebound to a message that does have a title.
			if(TextUtils.isEmpty(title)){
				tvSendLinkTitle.setVisibility(View.GONE);
			}else{
				tvSendLinkTitle.setVisibility(View.VISIBLE);				
				tvSendLinkTitle.setText(title);
			}
			tvSendLinkFrom.setText(mMessage.getFrom());
			setSummaryText(tvSendLinkContent);			
			displayLinkImage(mMessage, ivSendLinkIcon);
		}else{
			receiveRootView.setVisibility(View.VISIBLE);
			sendRootView.setVisibility(View.GONE);
			
			String title = mMessage.getTitle();
			if(TextUtils.isEmpty(title)){
				tvReceiveLinkTitle.setVisibility(View.GONE);
			}else{
				tvReceiveLinkTitle.setVisibility(View.VISIBLE);				
				tvReceiveLinkTitle.setText(title);
			}
			tvReceiveLinkFrom.setText(mMessage.getFrom());
			setSummaryText(tvReceiveLinkContent);
			displayLinkImage(mMessage, ivReceiveLinkIcon);
		}
		// Listeners and tags are reapplied on every bind, so the click handler always resolves to
		// this item's current mMessage.
		mLSend.setOnClickListener(onLinkClickListener);
		mLReceive.setOnClickListener(onLinkClickListener);
		mLSend.setTag(this);
		mLReceive.setTag(this);
		// A new listener is attached on each bind. It reads mMessage when clicked, so it resends
		// whichever link message was bound last.
		mFailSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvaiable(v.getContext())) {
					ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
					return;
				}
				doResend(mMessage);
			}
		});
	}
	
	/**
	 * Emoticon codes in the summary are decoded at the view's current text size in pixels; for
	 * example, 14px text gives 14 by 14 emoticons. An empty summary sets "" so that text from a
	 * previous bind does not remain.
	 */
	private void setSummaryText(TextView textView){
		String summary = this.mMessage.getSummary();
		if(!TextUtils.isEmpty(summary)){			
			SpannableString textSpan = new SpannableString(summary);
			int textSize = (int)textView.getTextSize();
			EmotionManager.getInstance().decode(textSpan, textSize, textSize);
			textView.setText(textSpan);
		}
		else{
			textView.setText("");
		}
	}
	
	/**
	 * Left empty: the card views are built once in initLinkView and filled in setData.
	 */
	@Override
	void makeContent() {
	}
	
	@Override
	ISDPFile getSDPFile() {
		return null;
	}
	
	/**
	 * The picture file's URL is treated as a content-service dentry id and turned into a download
	 * URL, with every range argument left null. A null message or image view skips loading
	 * altogether.
	 */
	private void displayLinkImage(ILinkMessage message, ImageView imageView){
		if (message != null && imageView != null) {
			IPictureFile pictureFile = message.getPictureFile();
			if (pictureFile != null) {
				String dentryID = pictureFile.getUrl();
				if (!TextUtils.isEmpty(dentryID)) {
					String uri = CsManager.getDownCsUrlByRange(dentryID, null, null, null, null, null, null);
					ImageLoader.getInstance().displayImage(uri, imageView, IMGlobalVariable.chatDisplayOptions);
					return;
				}
			}
			// No picture attached: fall back to the default share icon
			String imageUri = "drawable://" + R.drawable.im_chat_system_icon_share;
			ImageLoader.getInstance().displayImage(imageUri, imageView, IMGlobalVariable.chatDisplayOptions);
		}
	}
	
	public ILinkMessage getMessage(){
		return mMessage;
	}
	
	/**
	 * Along with setting the long-click listener on both containers and the item itself, this
	 * re-tags the containers so a long-click handler can recover this item even before setData
	 * runs.
	 */
	@Override
	public void setLongClickListener(OnLongClickListener l) {		
		mLSend.setOnLongClickListener(l);
		mLReceive.setOnLongClickListener(l);
		mLSend.setTag(this);
		mLReceive.setTag(this);
		setOnLongClickListener(l);
	}
	
	/**
	 * Margins are given in pixels in left, top, right, bottom order. If the view's layout params
	 * are not MarginLayoutParams, nothing changes and no error is raised.
	 */
	public static void resetMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
}
