/*
 * Picks the chat list item class and the view-type number for a message from its content type.
 * Recalled messages are shown as tips. SYSTEM messages are split by whether the raw JSON's cmd
 * starts with "NTF": those become point-to-point system items and the rest become tips.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatListItem;
import com.nd.module_im.viewInterface.chat.chatListItem.IMessageViewCreator;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMessageViewCreator implements IMessageViewCreator {

	@Override
	public IChatListItem getView(Context pContext, ISDPMessage pMessage) {
		ContentType contentType;
		IChatListItem listItem = null;

		if (pContext != null && pMessage != null) {
			if(MessageUtils.isRecalledMessage(pMessage)){
				listItem = new ChatListItemView_Tip(pContext);
			}else {
				contentType = ContentType.getTypeByString(pMessage.getContentType());

				// An unknown type (getTypeByString gives null) shows as a tip, as a stream does
				switch (contentType == null ? ContentType.STREAM : contentType) {
				case TEXT:
					listItem = new ChatListItemView_Text(pContext);
					break;
				case AUDIO:
					listItem = new ChatListItemView_Audio(pContext);
					break;
				case VIDEO:
					listItem = new ChatListItemView_Video(pContext);
					break;
				case PICTURE:
					listItem = new ChatListItemView_Picture(pContext);
					break;
				case FILE:
					listItem = new ChatListItemVIew_File(pContext);
					break;
				case SYSTEM:
					// 点对点系统消息
					if(isSystemP2p(pMessage)) {
						listItem = new ChatListItemView_System_P2P(pContext);
					} else { // 系统消息
						listItem = new ChatListItemView_Tip(pContext);
					}
					break;
				case BOX:
					listItem = new ChatListItemView_Box(pContext);
					break;
				case STREAM:
					// 流类型显示为提示
					listItem = new ChatListItemView_Tip(pContext);
					break;
				case CONTROL:
					// 控制类型消息
					if(MessageUtils.isShakeMessage(pMessage)) {
						listItem = new ChatListItemView_Shake(pContext);
					}
					break;
				case RICH:
					listItem = new ChatListItemView_Rich(pContext);
					break;
				case LINK:
					listItem = new ChatListItemView_Link(pContext);
					break;
				default:
					break;
				}
			}
		}

		return listItem;
	}

	/**
	 * 获取所有IChatListItem子类中最大的viewType值<br>
	 * 请确保getViewType(ISDPMessage pMessage)方法返回值不大于这个返回值
	 */
	@Override
	public int getMaxViewTypeValue() {
		return 14;
	}

	@Override
	public int getViewType(ISDPMessage pMessage) {
		int viewType = 0;

		if (pMessage != null) {
			if(MessageUtils.isRecalledMessage(pMessage)){
				return ContentType.SYSTEM.getValue();
			}
			String s_type = pMessage.getContentType();
			if(s_type != null){
				ContentType contentType = ContentType.getTypeByString(s_type);				
				if(contentType != null){
					if(contentType == ContentType.SYSTEM) {
						if(isSystemP2p(pMessage)) {
							return ContentType.SYSTEM_P2P.getValue();
						}  else { // 系统消息
							ContentType.SYSTEM.getValue();
						}
					}
					viewType = contentType.getValue();
				}
			}
		}

		return viewType;
	}
	
	/**
	 * Returns false when the raw message is not valid JSON or has no non-empty cmd.
	 */
	private boolean isSystemP2p(ISDPMessage pMessage) {
		boolean isP2p = false;
		try {
			JSONObject root = new JSONObject(pMessage.getRawMessage());
			String cmd = root.optString("cmd");
			if(!TextUtils.isEmpty(cmd)) {
				// cmd以NTF开头视为点对点系统消息
				isP2p = cmd.startsWith("NTF");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isP2p;
	}

}
