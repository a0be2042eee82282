/*
 * Renders a chat message that carries a file, using separate outgoing and incoming card layouts
 * attached to the inherited bubble containers. setData first lets the base class fill in the name,
 * size and status text. It then picks the file icon and wires the resend button. For delivered or
 * received messages it also reads the transfer record keyed by the file URL and redraws the
 * progress bar and hint through updateItem. Taps on a card go to onFileClick, which uses the same
 * record to open, pause, resume or re-download the file, or starts a fresh download when no record
 * exists.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.sdp.module_file_explorer.utils.FileIconManager;
import com.nd.module_im.IMConst;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;
import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.TransmitDentry;
import com.nd.module_im.chatfilelist.utils.FileInfoUtil;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.utils.Util;
import com.nd.module_im.group.exception.GroupExceptionUtil;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.util.UUID;

import nd.sdp.android.im.core.utils.NetWorkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.FileTransmitStatus;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 文件消息item
 *
 */
public class ChatListItemVIew_File extends ChatListItemView {

	/**
	 * Views of the outgoing card, looked up once in addView from im_chat_list_item_file_send;
	 * updateItem, setFileStatus and setMessageStatus write to them when mIsFromSelf is true.
	 */
	private ImageView iv_send_file_icon;
	private ProgressBar pb_send_file_progress;
	private TextView tv_send_file_name;
	private TextView tv_send_file_size;
	private TextView tv_send_file_state;

	/**
	 * Matching views of the incoming card, used when mIsFromSelf is false; both sets share view
	 * ids because each set is looked up inside its own inflated root.
	 */
	private ImageView iv_receive_file_icon;
	private ProgressBar pb_receive_file_progress;
	private TextView tv_receive_file_name;
	private TextView tv_receive_file_size;
	private TextView tv_receive_file_state;

	private RelativeLayout sendRootView;
	private RelativeLayout receiveRootView;

	public ChatListItemVIew_File(Context context) {
		super(context);
		addView(context);
	}

	/**
	 * Inflates both card layouts and attaches each to its container once, at construction, so
	 * later binds only update text, icons and progress.
	 */
	private void addView(Context context) {
		receiveRootView = (RelativeLayout) getLayoutInflater(context).inflate(
				R.layout.im_chat_list_item_file_receive, null);

		this.iv_receive_file_icon = (ImageView) receiveRootView.findViewById(R.id.iv_file_icon);
		this.tv_receive_file_name = (TextView) receiveRootView.findViewById(R.id.tv_file_name);
		this.tv_receive_file_size = (TextView) receiveRootView.findViewById(R.id.tv_file_size);
		this.tv_receive_file_state = (TextView) receiveRootView.findViewById(R.id.tv_file_state);
		this.pb_receive_file_progress = (ProgressBar) receiveRootView.findViewById(R.id.pb_file_progress);

		sendRootView = (RelativeLayout) getLayoutInflater(context).inflate(
				R.layout.im_chat_list_item_file_send, null);

		this.iv_send_file_icon = (ImageView) sendRootView.findViewById(R.id.iv_file_icon);
		this.tv_send_file_name = (TextView) sendRootView.findViewById(R.id.tv_file_name);
		this.tv_send_file_size = (TextView) sendRootView.findViewById(R.id.tv_file_size);
		this.tv_send_file_state = (TextView) sendRootView.findViewById(R.id.tv_file_state);
		this.pb_send_file_progress = (ProgressBar) sendRootView.findViewById(R.id.pb_file_progress);

		// The cards carry their own progress bars, so the inherited percentage text views are
		// hidden here and the outgoing one is emptied.
		mProgressSend.setVisibility(View.GONE);
		mProgressReceive.setVisibility(View.GONE);
		mProgressSend.setText("");

		// Container background and padding are cleared so only the inflated card's own styling
		// shows around the file.
		mLSend.setBackgroundColor(getResources().getColor(
				R.color.im_chat_transparent));
		mLSend.setPadding(0, 0, 0, 0);
		mLReceive.setBackgroundColor(getResources().getColor(
				R.color.im_chat_transparent));
		mLReceive.setPadding(0, 0, 0, 0);

		mLSend.addView(sendRootView);
		mLReceive.addView(receiveRootView);
	}

	@Override
	public void setData(ISDPMessage message) {
		// Set when the same message is bound again with a changed message status; it suppresses
		// the remote thumbnail reload below.
		boolean isIconNeedSet = false;

		// Checked before the superclass call, while mMessage still holds whatever was bound
		// before; equals decides whether it is the same message.
		if (mMessage != null) {
			if (mMessage.equals(message)) {
				MessageStatus oldStatus = mMessage.getStatus();
				MessageStatus newStatus = message.getStatus();
				if (oldStatus != newStatus) {
					isIconNeedSet = true;
				}
			}

		}
		super.setData(message);
		// mMessage is cast to IFileMessage, so this view must only be bound to file messages or a
		// ClassCastException follows.
		IFileMessage fileMessage = (IFileMessage) mMessage;
		ISDPFile sdpFile = fileMessage.getFile();
		if (sdpFile != null) {
			String fileLocalPath = sdpFile.getPath();
            ImageView imageView;
            if (mIsFromSelf) {
                imageView = iv_send_file_icon;
            } else {
                imageView = iv_receive_file_icon;
            }
            boolean isLocalFileExists = false;
            try {
                // A null path makes the File constructor throw; the catch then leaves
                // isLocalFileExists false.
                isLocalFileExists = new File(fileLocalPath).exists();
            } catch (Exception e) {
                // no ops
            }

            boolean lastLocalFileExists = false;
            try {
                // The tag holds the Boolean stored at the end of the previous bind. On the first
                // bind it is null, unboxing throws and the catch leaves false, so a fresh item
                // whose file is on disk sees true != false and loads the local icon.
                lastLocalFileExists = (Boolean) imageView.getTag();
            } catch (Exception e) {
                // no ops
            }

            if (sdpFile.getStatus() == FileTransmitStatus.TRANSMIT_SUCCESS || isLocalFileExists != lastLocalFileExists) { // 传输成功，或本地文件存在状态有变化
                if (isLocalFileExists) {
                    // 本地文件存在
                    FileIconManager.INSTANCE.setFileIcon(getContext(), true, fileLocalPath, null, imageView, null, null);
                } else {
                    // When the message path has no file, the transfer file is tried next, then the
                    // remote thumbnail at DEFAULT_THUMB_SIZE; an IMException from getTransmitFile
                    // falls back to the message path.
                    try {
                        File file = sdpFile.getTransmitFile();
                        if (file != null && file.exists()) {
                            FileIconManager.INSTANCE.setFileIcon(getContext(), true, file.getAbsolutePath(), null, imageView, null, null);
                        } else if (!isIconNeedSet) {
                            // 本地文件不存在，显示远程图标
                            String iconUrl = IMStringUtils.getFullImageUrl(sdpFile.getUrl(), IMConst.DEFAULT_THUMB_SIZE);
                            FileIconManager.INSTANCE.setFileIcon(getContext(), false, iconUrl, sdpFile.getName(), imageView, null, null);
                        }
                    } catch (IMException e) {
                        // 显示本地
                        FileIconManager.INSTANCE.setFileIcon(getContext(), true, fileLocalPath, null, imageView, null, null);
                        e.printStackTrace();
                    }
                }
            } else if (!isIconNeedSet) { // 本地文件状态无变化，显示远程图标
                // Reached when the transfer has not finished and local existence is unchanged; the
                // remote thumbnail is requested unless only the message status changed.
                String iconUrl = IMStringUtils.getFullImageUrl(sdpFile.getUrl(), IMConst.DEFAULT_THUMB_SIZE);
                FileIconManager.INSTANCE.setFileIcon(getContext(), false, iconUrl, sdpFile.getName(), imageView, null, null);
            }
            // Stores this bind's result so the next setData can detect a change in local file
            // existence.
            imageView.setTag(isLocalFileExists);
		}
		// The resend button only acts when a network is available; otherwise it shows a toast and
		// sends nothing.
		mFailSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvaiable(v.getContext())) {
					ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
				} else {
					doResend(mMessage);
				}
			}
		});

		// Runs after the base setData, so for delivered or received messages the label from
		// updateItem replaces the one set by setMessageStatus; with no record, state 0 shows the
		// download prompt and the file size serves as total.
		if (mMessage.getStatus() == MessageStatus.RECEIVED
				|| mMessage.getStatus() == MessageStatus.SEND_SUCCESS) {
			TransmitDentry transmitDentry = this.getTransmitDentry();
			if (transmitDentry == null) {
				updateItem(0, 0, 0);
			} else {
				int state = getState(transmitDentry);
				updateItem(state, transmitDentry.getTransmitSize(),
						transmitDentry.getSize());
			}
		}
	}

	@Override
	protected void doResend(ISDPMessage message) {
		// An upload record stored under the message's hashCode string means only the file is
		// re-uploaded into the same conversation; without one the base class sends the whole
		// message again. Nothing happens when the conversation cannot be found.
		IConversation conv = _IMManager.instance.getConversation(message.getConversationId());
		if (conv != null) {
			TransmitDentry transmitDentry = ChatFileSdk.instance.getTransmit()
					.getUploadDentryByMsgId(message.hashCode() + "");
			if (transmitDentry == null) {
				super.doResend(message);
			} else {
				ChatFileSdk.instance.getTransmit().reUpload(transmitDentry, conv.getConversationId());
			}
		}
	}

	/**
	 * Maps a display state to the card's hint and progress bar: 1 paused, 2 transmitting, 3 done,
	 * 4 hides the hint, and any other value offers a download. Always returns true.
	 */
	public boolean updateItem(int state, long progress, long total) {
		// A non-positive total falls back to the file's own size, so a caller with no record can
		// pass 0.
		if (total<= 0) {
			ISDPFile sdpFile = getSDPFile();
			if (sdpFile != null) {
				total = sdpFile.getFilesize();
			}
		}
		switch (state) {
		case 1:
			if (mIsFromSelf) {
				tv_send_file_state.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_click_to_resume);
				if (total > 0) {
					pb_send_file_progress.setVisibility(View.VISIBLE);
					// Percent done, with the multiply in long before the int cast: progress 512 of
					// total 2048 gives 51200 / 2048 = 25.
					pb_send_file_progress.setProgress((int) (progress * 100 / total));
				} else {
					// With no known size the bar is reset but its visibility is left as it was.
					pb_send_file_progress.setProgress(0);
				}
			} else {
				tv_receive_file_state.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_click_to_resume);
				if (total > 0) {
					pb_receive_file_progress.setVisibility(View.VISIBLE);
					pb_receive_file_progress.setProgress((int) (progress * 100 / total));
				} else {
					pb_receive_file_progress.setProgress(0);
				}
			}
			break;

		case 2:
			if (mIsFromSelf) {
				tv_send_file_state.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_click_to_pause);
				if (total > 0) {
					pb_send_file_progress.setVisibility(View.VISIBLE);
					pb_send_file_progress.setProgress((int) (progress * 100 / total));
				} else {
					pb_send_file_progress.setProgress(0);
				}
			} else {
				tv_receive_file_state.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_click_to_pause);
				if (total > 0) {
					pb_receive_file_progress.setVisibility(View.VISIBLE);
					pb_receive_file_progress.setProgress((int) (progress * 100 / total));
				} else {
					pb_receive_file_progress.setProgress(0);
				}
			}
			break;

		// A finished transfer shows an open prompt with the bar reset to empty.
		case 3:
			if (mIsFromSelf) {
				pb_send_file_progress.setProgress(0);
				tv_send_file_state.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_click_to_open);
			} else {
				pb_receive_file_progress.setProgress(0);
				tv_receive_file_state.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_click_to_open);
			}
			break;
		// State 4 hides the hint text altogether; getState never produces it.
		case 4:
			if (mIsFromSelf) {
				tv_send_file_state.setVisibility(View.GONE);
				pb_send_file_progress.setProgress(0);
			} else {
				tv_receive_file_state.setVisibility(View.GONE);
				pb_receive_file_progress.setProgress(0);
			}

			break;
		// Codes 0 and any unknown value land here and offer the download prompt.
		default:// 下载
			if (mIsFromSelf) {
				pb_send_file_progress.setProgress(0);
				tv_send_file_state.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_click_down);
			} else {
				pb_receive_file_progress.setProgress(0);
				tv_receive_file_state.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_click_down);
			}
			break;
		}
		return true;
	}

	@Override
	void makeContent() {
		try {
			// Any failure while filling the card, including the cast of a non-file message, is
			// logged and swallowed so the item still renders.
			IFileMessage fileMsg = (IFileMessage) mMessage;
			ISDPFile sdpFile = fileMsg.getFile();

			if (sdpFile != null) {
				String fileName = sdpFile.getName();
				// A null or empty name is shown as an empty label.
				if (TextUtils.isEmpty(fileName)) {
					fileName = "";
				}
				// The byte count is formatted for display by Util.getSize.
				String fileSize = Util.getSize(sdpFile.getFilesize());
				if (mIsFromSelf) {
					tv_send_file_size.setText(fileSize);
					tv_send_file_name.setText(fileName);
				} else {
					tv_receive_file_name.setText(fileName);
					tv_receive_file_size.setText(fileSize);
					// Incoming cards start at zero progress with a read prompt; setFileStatus and
					// updateItem run afterwards and may overwrite this.
					pb_receive_file_progress.setProgress(0);
					tv_receive_file_state.setText(R.string.im_chat_file_click_to_read);
				}
				postInvalidate();
				// One listener serves both containers, and it only reacts once the message is
				// delivered or received.
				mLSend.setOnClickListener(fileOnClickListener);
				mLReceive.setOnClickListener(fileOnClickListener);
			}
		} catch (Exception e) {
			Log.e("ChatListItemVIew_File", "makeContent error : " + e.toString());
		}
	}

	@Override
	public void setFileStatus(ISDPFile file) {
		// Replaces the base version without calling it, so the inherited percentage text stays
		// hidden and status shows on the card instead. A null file or status leaves the card
		// unchanged.
		if (file == null || file.getStatus() == null) {
			return;
		}
		pb_receive_file_progress.setProgress(0);
		switch (file.getStatus()) {
		case TRANSMITTING:
			if (mIsFromSelf) {
				pb_send_file_progress.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_sending);
				// getProgress gives a whole percent from 0 to 100, derived from the file's
				// transfer fraction.
				pb_send_file_progress.setProgress((int) getProgress(file));
			} else {
				pb_receive_file_progress.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_downloading);
				pb_receive_file_progress.setProgress((int) getProgress(file));
			}
			break;

		case TRANSMIT_FAIL:
			// Logs the error message resolved from the file, falling back to the generic
			// transfer-failed string.
			Log.e("chatLog", GroupExceptionUtil.getExceptionMessage(file.getErrorMsg(), R.string.im_chat_file_transmit_failed));
			if (mIsFromSelf) {
				pb_send_file_progress.setProgress(0);
				mFailSend.setVisibility(View.VISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_send_fail);
			} else {
				pb_receive_file_progress.setProgress(0);
				mFailReceive.setVisibility(View.VISIBLE);
				tv_receive_file_state.setText(R.string.im_chat_file_down_fail);
			}
			break;

		case TRANSMIT_SUCCESS:
			if (mIsFromSelf) {
				pb_send_file_progress.setProgress(0);
				mFailSend.setVisibility(View.INVISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_has_send);
			} else {
				pb_receive_file_progress.setProgress(0);
				mFailReceive.setVisibility(View.GONE);
				tv_receive_file_state.setText(R.string.im_chat_file_click_to_read);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void setMessageStatus(ISDPMessage message) {
		// Writes only to the outgoing card; for RECEIVED, that write happens only when the message
		// is from this user.
		switch (message.getStatus()) {
		case SEND_SENDING:
			tv_send_file_state.setText(R.string.im_chat_file_sending);
			pb_send_file_progress.setVisibility(View.VISIBLE);
			break;

		case SEND_FAIL:
		case SEND_FORBIDDEN:
			tv_send_file_state.setText(R.string.im_chat_file_send_fail);
			mFailSend.setVisibility(View.VISIBLE);
			break;

		case SEND_SUCCESS:
			tv_send_file_state.setText(R.string.im_chat_file_click_to_read);
			break;

		case RECEIVED:
			if (mIsFromSelf) {
				mFailSend.setVisibility(View.INVISIBLE);
				tv_send_file_state.setText(R.string.im_chat_file_has_send);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void setLongClickListener(OnLongClickListener listener) {
		mLSend.setOnLongClickListener(listener);
		mLReceive.setOnLongClickListener(listener);
		// Tagging both containers with this item lets the shared long-click listener reach the
		// item from the view it receives.
		mLSend.setTag(this);
		mLReceive.setTag(this);
		setOnLongClickListener(listener);
	}

	@Override
	ISDPFile getSDPFile() {
		// Used by the base class to read the attached file; the same cast rule as in setData
		// applies.
		IFileMessage msg = (IFileMessage) mMessage;
		return msg.getFile();
	}

	/**
	 * 将传输记录的状态转换为item显示状态
	 */
	private int getState(TransmitDentry transmitDentry) {
		// Turns a transfer record state into a display code for updateItem: transmitting 2, paused
		// 1, done 3. Any other state, such as failed, or a null record gives 0, the download
		// prompt.
		int state = 0;
		if ((transmitDentry != null)) {
			if (transmitDentry.getState() == TransmitDentry.STATE_TRANSMITTING) {
				state = 2;
			} else if (transmitDentry.getState() == TransmitDentry.STATE_PAUSED) {
				state = 1;
			} else if (transmitDentry.getState() == TransmitDentry.STATE_DONE) {
				state = 3;
			}
		}
		return state;
	}

	private TransmitDentry getTransmitDentry() {
		TransmitDentry transmitDentry = null;
		ISDPFile sdpFile = this.getSdpFile();
		if (sdpFile != null) {
			// The file URL doubles as the transfer record key, so a message without a URL never
			// has a record.
			String dentryId = sdpFile.getUrl();
			if (dentryId != null) {
				transmitDentry = ChatFileSdk.instance.getTransmit()
						.getTransmitDentry(dentryId);
			}
		}
		return transmitDentry;
	}

	private ISDPFile getSdpFile() {
		IFileMessage msg = (IFileMessage) mMessage;
		return msg.getFile();
	}

	private void startDownloadNewFile() {
		if (!NetWorkUtils.isNetworkAvaiable(getContext())) {
			ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
		} else {
			ISDPFile sdpFile = getSdpFile();
			if (sdpFile != null && !TextUtils.isEmpty(sdpFile.getUrl())) {
				String dentryId = sdpFile.getUrl();
				String fileName = sdpFile.getName();
				String localPath = FileInfoUtil.getPersonChatLocalPath(fileName);
				FileDentry fileDentry = new FileDentry();
				// The URL is parsed as a UUID dentry id; a URL in any other form makes
				// UUID.fromString throw IllegalArgumentException.
				fileDentry.setDentryId(UUID.fromString(dentryId));
				fileDentry.setSize(sdpFile.getFilesize());
				IConversation conv = _IMManager.instance.getConversation(mMessage.getConversationId());
				// The conversation's chatter URI is parsed as the numeric contact id for the
				// transfer.
				long contactId = Long.valueOf(conv.getChatterURI());
				String md5 = sdpFile.getMd5();
				// Contact type 1 marks a person chat and 2 a group chat, and is passed on to the
				// download.
				int contactType = 1;
				if (MessageUtils.isGroupMessage(mMessage)) {
					contactType = 2;
				}
				ChatFileSdk.instance.getTransmit().download(fileDentry,
						localPath, md5, contactType, contactId);
			} else {
				// Without a file or URL there is nothing to fetch, so the matching chat file list
				// screen opens instead.
				if (MessageUtils.isGroupMessage(mMessage)) {
					gotoShareFileActivity();
				} else {
					gotoPersonChatFileListActivity();
				}
				Logger.w(ChatListItemVIew_File.class, "sdpFile or url is null");
			}
		}
	}

	private void onFileClick() {
		TransmitDentry transmitDentry = getTransmitDentry();
		// A missing record means the file was never transferred here, so a fresh download starts.
		if (transmitDentry == null) { // 下载一次
			startDownloadNewFile();
		} else {
			// A finished record opens its file without needing a network. If the local file is
			// gone, the record is downgraded to failed so the switch below downloads it again.
			if (TransmitDentry.STATE_DONE == transmitDentry.getState()) { // 已完成
				File f = new File(transmitDentry.getLocalPath());
				if (f.exists()) {
					FileInfoUtil.openFile(getContext(),
							transmitDentry.getLocalPath());
					return;
				} else {
					transmitDentry.setState(TransmitDentry.STATE_FAILED);
				}
			}
			if (!NetWorkUtils.isNetworkAvaiable(getContext())) {
				ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
			} else {
				IConversation conv = _IMManager.instance.getConversation(mMessage.getConversationId());
				long contactId = Long.valueOf(conv.getChatterURI());
				// A tap toggles transmission: transmitting pauses, paused resumes with the
				// record's contact type, and failed re-downloads with the message's md5. Other
				// states do nothing.
				switch (transmitDentry.getState()) {
				case TransmitDentry.STATE_TRANSMITTING: // 传输中，暂停
					ChatFileSdk.instance.getTransmit().pauseTransmit(transmitDentry);
					break;

				case TransmitDentry.STATE_PAUSED: // 已暂停，继续
					ChatFileSdk.instance.getTransmit().resumeTransmit(transmitDentry,
									transmitDentry.getContactType(),
									contactId);
					break;
				case TransmitDentry.STATE_FAILED:
					// 主动转为重新下载
					ISDPFile sdpFile = getSDPFile();
					if (sdpFile != null) {
						String md5 = sdpFile.getMd5();
						ChatFileSdk.instance.getTransmit().download(transmitDentry,
										transmitDentry.getContactType(),
										contactId, md5);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private OnClickListener fileOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored until the message is sent successfully or received, the same
			// condition under which setData draws transfer state.
			if (mMessage.getStatus() == MessageStatus.RECEIVED
					|| mMessage.getStatus() == MessageStatus.SEND_SUCCESS) {
				onFileClick();
			}
		}
	};

    /**
     * 启动群聊文件列表页面
     *
     */
    private void gotoShareFileActivity(){
        // The conversation's chatter URI is parsed as the numeric contact id the group file list
        // screen needs.
        String conversationId = getData().getConversationId();
        IConversation conv = _IMManager.instance.getConversation(conversationId);
        long contactId = Long.valueOf(conv.getChatterURI());
        ChatFileListActivity_Group.startGroupChatFileListActivity(getContext(), contactId, mMessage.getConversationId());
    }

    private void gotoPersonChatFileListActivity() {
        // Same lookup as for groups, but opens the person-to-person file list.
        String conversationId = getData().getConversationId();
        IConversation conv = _IMManager.instance.getConversation(conversationId);
        long contactId = Long.valueOf(conv.getChatterURI());
        ChatFileListActivity_P2P.startPersonChatFileListActivity(getContext(), contactId, mMessage.getConversationId());
    }


}
