/*
 * Renders a chat video message as a thumbnail bubble with size, duration, play, failure, progress
 * and cancel indicators, using one inflated layout for sent messages and one for received,
 * selected by mIsFromSelf. setData records the local video path before delegating to the base
 * class, then loads the thumbnail and wires the resend and cancel clicks. setFileStatus and
 * updateTransmitProgress turn a transfer state into indicator visibility. A tap on the bubble runs
 * onFileClick, which opens a local file when one exists and otherwise starts, pauses, resumes or
 * retries a transfer through ChatFileSdk, asking for confirmation through checkWifi when Wi-Fi is
 * not active.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.TransmitDentry;
import com.nd.module_im.chatfilelist.utils.FileInfoUtil;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.utils.Util;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.sdp.android.common.res.widget.NdLoading;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.utils.NetWorkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.FileTransmitStatus;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.file.IVideoFile;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;

public class ChatListItemView_Video extends ChatListItemView {

	private RelativeLayout receiveRootView;

	private ImageView ivReceiveFailed;
	private ImageView ivReceivePlay;
	private ImageView ivReceiveThumb;
	private TextView tvReceiveSize;
	private TextView tvReceiveDura;
	private NdLoading ndReceiveLoading;
	private ImageView ivReceiveCancel;
	
	private RelativeLayout sendRootView;
	
	private ImageView ivSendFailed;
	private ImageView ivSendPlay;
	private ImageView ivSendThumb;
	private TextView tvSendSize;
	private TextView tvSendDura;
	private NdLoading ndSendLoading;
	private ImageView ivSendCancel;
	
	private static DisplayImageOptions videoDisplayOptions = null;
	
	/**
	 * The options are shared by every instance and built on the first call. They show the same
	 * default drawable while loading, for an empty URI and on failure, and cache images in memory
	 * and on disk.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		if (videoDisplayOptions == null) {
			videoDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.im_chat_video_message_default)
			.showImageForEmptyUri(R.drawable.im_chat_video_message_default)
			.showImageOnFail(R.drawable.im_chat_video_message_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return videoDisplayOptions;
	}
	
	public ChatListItemView_Video(Context context) {
		super(context);
		initVideoView(context);
	}
	
	/**
	 * Both layouts are inflated and attached, the send layout to mLSend and the receive layout to
	 * mLReceive. Each is searched with the same view ids, so the send and receive field groups
	 * mirror each other.
	 */
	private void initVideoView(Context context) {
		receiveRootView = (RelativeLayout) getLayoutInflater(context)
				.inflate(R.layout.im_chat_list_item_video_receive, null);
		ivReceiveFailed = (ImageView) receiveRootView
				.findViewById(R.id.iv_video_failed);
		ivReceivePlay = (ImageView) receiveRootView
				.findViewById(R.id.iv_video_play);
		ivReceiveThumb = (ImageView) receiveRootView
				.findViewById(R.id.msiv_video_bg);
		tvReceiveSize = (TextView) receiveRootView
				.findViewById(R.id.tv_video_size);
		tvReceiveDura = (TextView) receiveRootView
				.findViewById(R.id.tv_video_duration);
		ndReceiveLoading = (NdLoading) receiveRootView
				.findViewById(R.id.ndl_loading_progress);
		ivReceiveCancel = (ImageView) receiveRootView
				.findViewById(R.id.iv_video_cancel);

		sendRootView = (RelativeLayout) getLayoutInflater(context).inflate(
				R.layout.im_chat_list_item_video_send, null);
		ivSendFailed = (ImageView) sendRootView
				.findViewById(R.id.iv_video_failed);
		ivSendPlay = (ImageView) sendRootView.findViewById(R.id.iv_video_play);
		ivSendThumb = (ImageView) sendRootView
				.findViewById(R.id.msiv_video_bg);
		tvSendSize = (TextView) sendRootView.findViewById(R.id.tv_video_size);
		tvSendDura = (TextView) sendRootView
				.findViewById(R.id.tv_video_duration);
		ndSendLoading = (NdLoading) sendRootView
				.findViewById(R.id.ndl_loading_progress);
		ivSendCancel = (ImageView) sendRootView
				.findViewById(R.id.iv_video_cancel);

		// Clearing the containers' background and padding leaves only the video layout's own look
		// visible.
		mLSend.setBackgroundColor(getResources().getColor(R.color.im_chat_transparent));
		mLSend.setPadding(0, 0, 0, 0);
		mLReceive.setBackgroundColor(getResources().getColor(R.color.im_chat_transparent));
		mLReceive.setPadding(0, 0, 0, 0);
		mLSend.addView(sendRootView);
		mLReceive.addView(receiveRootView);
		
		// The spinners animate from construction onward; later code only changes their visibility.
		ndSendLoading.startLoading();
		ndReceiveLoading.startLoading();
	}

	@Override
	ISDPFile getSDPFile() {
		// Casts without a check, so a message that is not an IVideoMessage throws
		// ClassCastException.
		return ((IVideoMessage)mMessage).getVideoFile();
	}

	@Override
	void makeContent() {
		// Any exception while filling in the size and duration is logged and swallowed, which
		// leaves the text views as they were.
		try {
			IVideoFile videoFile = ((IVideoMessage) mMessage).getVideoFile();
			if (videoFile != null) {
				// 显示size和时长
				String size = Util.getSize(videoFile.getFilesize());
				int duration = videoFile.getDuration();
				if (mIsFromSelf) {
					tvSendSize.setText(size);
					tvSendDura.setText(getDisplayDura(duration));
				} else {
					tvReceiveSize.setText(size);
					tvReceiveDura.setText(getDisplayDura(duration));
				}
				mLSend.setOnClickListener(fileOnClickListener);
				mLReceive.setOnClickListener(fileOnClickListener);
			}
		} catch (Exception e) {
			Log.e("ChatListItemVIew_Video", "makeContent error : " + e.toString());
		}
	}
	
	/**
	 * Path taken from the message's video file in setData. It is null for non-video messages or an
	 * empty path. Readers still check that the file exists before using it.
	 */
	private String mLocalVideoPath;

	@Override
	public void setData(ISDPMessage message) {
		// Set before super.setData, so the path is already current if the base class calls back
		// into this view during that call.
		mLocalVideoPath = getLocalVideoPath(message);
		super.setData(message);
		if (message != null && (message instanceof IVideoMessage)) {
			IVideoMessage msg = (IVideoMessage) message;
			ImageView view = null;
			String url = "";
			if (mIsFromSelf) {
				view = ivSendThumb;
				if (null != msg.getThumb()) {
					String path = msg.getThumb().getPath();
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						url = "file://" + path;
					}
				}
			} else {
				view = ivReceiveThumb;
			}
			// 本地缩略图不可用时使用远程地址
			if (TextUtils.isEmpty(url) && msg.getThumb() != null) {
				String dentryID = msg.getThumb().getUrl();
				// The thumbnail's URL is treated as a dentry id and turned into a download
				// address. With no thumbnail, url stays empty and the empty-URI drawable appears.
				url = CsManager.getDownCsUrlByRange(dentryID, null, null, null,
						null, null, null);
			}
			ImageLoader.getInstance().displayImage(url, view, getDisplayImageOptions());
		}
		// 重发视频消息
		mFailSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvaiable(v.getContext())) {
					ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
				} else {
					doResend(mMessage);
				}
			}
		});
		// 设置取消视频下载或者上传
		if(mIsFromSelf) {
			ivSendCancel.setOnClickListener(onCancelClickListener);
		} else {
			ivReceiveCancel.setOnClickListener(onCancelClickListener);
		}
	}
	
	private OnClickListener onCancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (getTransmitDentry() != null) {
				TransmitDentry transmitDentry = getTransmitDentry();
				// 传输中才可暂停
				if (transmitDentry.getState() == TransmitDentry.STATE_TRANSMITTING) {
					ChatFileSdk.instance.getTransmit().pauseTransmit(
							transmitDentry);
				}
			}
		}
	};

	
	/**
	 * Chooses the send or receive view group, hides cancel, then applies one of four visual
	 * states. Any state that is not paused, transmitting, done or failed falls back to the idle
	 * look. The method always returns true.
	 */
	public boolean updateTransmitProgress(int state, long process, long total) {
		ImageView pFailedView;
		ImageView pPlayView;
		TextView pSizeView;
		NdLoading loadingView;
		ImageView ivCancel;
		if (mIsFromSelf) {
			pFailedView = ivSendFailed;
			pPlayView = ivSendPlay;
			pSizeView = tvSendSize;
			loadingView = ndSendLoading;
			ivCancel = ivSendCancel;
		} else {
			pFailedView = ivReceiveFailed;
			pPlayView = ivReceivePlay;
			pSizeView = tvReceiveSize;
			loadingView = ndReceiveLoading;
			ivCancel = ivReceiveCancel;
		}
		
		ivCancel.setVisibility(View.GONE);
		switch (state) {
		case TransmitDentry.STATE_PAUSED:
			showUnTransmitStatus(pFailedView, pPlayView, pSizeView, loadingView);
			break;
		case TransmitDentry.STATE_TRANSMITTING:
			// 显示正在上传或者下载
			if(mMessage != null 
					&& (mMessage.getStatus() == MessageStatus.RECEIVED 
					|| mMessage.getStatus() == MessageStatus.SEND_SUCCESS)) {
				// Cancel appears only during a transfer, and only once the message is RECEIVED or
				// SEND_SUCCESS.
				ivCancel.setVisibility(View.VISIBLE);
			}
			// A total of zero or less is replaced by the file's declared size so the progress has
			// a denominator. For example, process 500 with total 0 and a filesize of 2000 shows
			// one quarter.
			if (total <= 0) {
				ISDPFile file = getSDPFile();
				if (file != null) {
					total = file.getFilesize();
				}
			}
			showTransmitingStatus(pFailedView, pPlayView, pSizeView, loadingView,
					process, total);
			break;
		case TransmitDentry.STATE_DONE:
			showTransmitSucessStatus(pFailedView, pPlayView, pSizeView, loadingView);
			break;
		case TransmitDentry.STATE_FAILED:
			showTransmitFailedStatus(pFailedView, pPlayView, pSizeView, loadingView);
			break;
		default:
			showUnTransmitStatus(pFailedView, pPlayView, pSizeView, loadingView);
			break;
		}
		return true;
	}
	
	private void showUnTransmitStatus(ImageView pFailedView, ImageView pPlayView, TextView pSizeView, NdLoading loadingView) {
		pFailedView.setVisibility(View.GONE);
		pPlayView.setVisibility(View.VISIBLE);
		// The size label is hidden when the video is already on disk and shown when it still has
		// to be fetched.
		if (!TextUtils.isEmpty(mLocalVideoPath) && new File(mLocalVideoPath).exists()) {
			pSizeView.setVisibility(View.GONE);
		} else {
			pSizeView.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the spinner's space in the layout.
		loadingView.setVisibility(View.INVISIBLE);

	}

	private void showTransmitSucessStatus(ImageView pFailedView, ImageView pPlayView, TextView pSizeView, NdLoading loadingView) {
		pFailedView.setVisibility(View.GONE);
		pPlayView.setVisibility(View.VISIBLE);
		pSizeView.setVisibility(View.GONE);
		loadingView.setVisibility(View.INVISIBLE);
	}

	private void showTransmitFailedStatus(ImageView pFailedView, ImageView pPlayView, TextView pSizeView, NdLoading loadingView) {
		pFailedView.setVisibility(View.VISIBLE);
		pPlayView.setVisibility(View.GONE);
		pSizeView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
	}

	private void showTransmitingStatus(ImageView pFailedView,
			ImageView pPlayView, TextView pSizeView, NdLoading loadingView,
			long process, long total) {
		pFailedView.setVisibility(View.GONE);
		pPlayView.setVisibility(View.GONE);
		pSizeView.setVisibility(View.VISIBLE);
		// Visibility is only set when it actually changes.
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}
		loadingView.updateProgress(process, total);
	}

	/**
	 * Looks up the transfer record keyed by the file's URL. Returns null when there is no file, no
	 * URL or no record.
	 */
	private TransmitDentry getTransmitDentry() {
		TransmitDentry transmitDentry = null;
		ISDPFile sdpFile = getSDPFile();
		if(sdpFile != null) {
			String dentryId = sdpFile.getUrl();
			if(dentryId != null) {
				transmitDentry = ChatFileSdk.instance.getTransmit().
						getTransmitDentry(dentryId);
			}
		}
		return transmitDentry;
	}
	
	private void onFileClick() {
		if (mMessage != null) {
			// For own messages, taps are ignored while sending, and an existing local file is
			// opened directly without consulting any transfer record.
			if (mIsFromSelf) {
				// 点击发送中的消息，不响应
				if (mMessage.getStatus() == MessageStatus.SEND_SENDING) {
					return;
				}
				// 点击非发送中的消息，用本地文件
				if (!TextUtils.isEmpty(mLocalVideoPath) && new File(mLocalVideoPath).exists()) {
					FileInfoUtil.openFile(getContext(), mLocalVideoPath);
					return;
				}
			}
			final TransmitDentry transmitDentry = getTransmitDentry();
			if (transmitDentry == null) {
				// A missing transfer record means nothing was ever fetched, so a fresh download is
				// offered.
				startDownloadNewFile();
			} else {
				// 已下载成功时检查本地文件是否还在
				if (TransmitDentry.STATE_DONE == transmitDentry.getState()) {
					File file = new File(transmitDentry.getLocalPath());
					if (file.exists()) {
						FileInfoUtil.openFile(getContext(),
								transmitDentry.getLocalPath());
						return;
					} else {
						// Marking the record FAILED when its file is gone makes the switch below
						// start the download again.
						transmitDentry.setState(TransmitDentry.STATE_FAILED);
					}
				}
				// 非网络下，应直接提示网络错误
				if (!NetWorkUtils.isNetworkAvaiable(getContext())) {
					ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
				}  else {
					//能走到这里就是没下载好，没网不会走到这里
					IConversation conversation =  _IMManager.instance.getConversation(mMessage.getConversationId());
					// The chatter URI is parsed as a numeric contact id. A non-numeric URI throws
					// NumberFormatException.
					final long contactId = Long.valueOf(conversation.getChatterURI());
					switch (transmitDentry.getState()) {
					case TransmitDentry.STATE_TRANSMITTING:
						// 传输中，暂停
						ChatFileSdk.instance.getTransmit().pauseTransmit(transmitDentry);
						break;
					case TransmitDentry.STATE_PAUSED:
						// 已暂停，继续传输
						checkWifi(new ProceedCallback() {
							@Override
							public void proceed() {
								ChatFileSdk.instance.getTransmit().resumeTransmit(transmitDentry,
										transmitDentry.getContactType(), contactId);
							}
						});
						break;
					case TransmitDentry.STATE_FAILED:
						// 失败，重新下载
						final ISDPFile sdpFile = getSDPFile();
						if (sdpFile != null) {
							final String md5 = sdpFile.getMd5();
							checkWifi(new ProceedCallback() {
								@Override
								public void proceed() {
									ChatFileSdk.instance.getTransmit().download(transmitDentry,
											transmitDentry.getContactType(), contactId, md5);
								}
							});
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Checks for any network first, then the Wi-Fi prompt, and only then builds the download.
	 */
	private void startDownloadNewFile() {
		if (!NetWorkUtils.isNetworkAvaiable(getContext())) {
			ToastUtils.display(getContext(), R.string.im_chat_connect_failuer_toast);
		} else {
			checkWifi(new ProceedCallback() {
				@Override
				public void proceed() {
					confirmDownloadNewFile();
				}
			});
		}
	}
	
	// 返回为空或者文件不存在都认为没有下载
	private String getLocalVideoPath(ISDPMessage message) {
		if (message != null && (message instanceof IVideoMessage)) {
			IVideoMessage videoMessage = (IVideoMessage)message;
			VideoFileImpl videoFile = videoMessage.getVideoFile();
			if (videoFile != null && !TextUtils.isEmpty(videoFile.getPath())) {
				return videoFile.getPath();
			}
		}
		return null;
	}
	
	/**
	 * A single deferred action that checkWifi runs once it allows the transfer.
	 */
	private interface ProceedCallback {
		void proceed();
	}
	
	// 无wifi，再次确认
	private void checkWifi(final ProceedCallback callback) {
		if (!CommonUtils.isWiFiActive(getContext())) {
			new MaterialDialog.Builder(getContext()).title(R.string.im_chat_hint)
					.content(R.string.im_chat_continue_to_download_video_in_none_wifi_net)
					.positiveText(android.R.string.ok)
					.positiveColorRes(R.color.im_chat_dialog_confirm_warning_color)
					.negativeText(android.R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							// The action runs only on the positive button. The negative button
							// just dismisses the dialog.
							callback.proceed();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);
						}
					}).show();

		} else {
			callback.proceed();
		}
	}

	/**
	 * Builds a new download record and starts the transfer into the video directory. It returns
	 * quietly if the file or its URL is missing.
	 */
	private void confirmDownloadNewFile() {
		IVideoFile sdpFile = (IVideoFile) getSDPFile();
		if (sdpFile == null || TextUtils.isEmpty(sdpFile.getUrl())) {
			Logger.w(ChatListItemView_Video.class, "sdpFile or url is null");
			return;
		}
		// 用UUID写入DentryId
		final String dentryId = sdpFile.getUrl(); 
		String preName = sdpFile.getName();
		if (TextUtils.isEmpty(preName)) {
			preName = sdpFile.getUrl();
		}
		// For example, name "clip" with mime type "mp4" gives "clip.mp4". Without a name the URL
		// is used, and any slashes are replaced.
		final String name = toFileName(preName + "." + sdpFile.getMimeType());
		String localPath = FileInfoUtil.getVideoLocalPath(name);
		FileDentry fileDentry = new FileDentry();
		// UUID.fromString throws IllegalArgumentException when the URL is not in UUID form.
		fileDentry.setDentryId(UUID.fromString(dentryId));
		fileDentry.setSize(sdpFile.getFilesize());
		
		IConversation conversation =  _IMManager.instance.getConversation(mMessage.getConversationId());
		long uid = Long.valueOf(conversation.getChatterURI());
		
		final String md5 = sdpFile.getMd5();
		// 1：单聊，2：群聊
		int contactType = 1;
		if(MessageUtils.isGroupMessage(mMessage)) {
			contactType = 2;
		}
		
		ChatFileSdk.instance.getTransmit().download(fileDentry, localPath,
				md5, contactType, uid);
	}

	// 文件名中不保留路径分隔符，保证文件落在视频目录下
	private static String toFileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	@Override
	public void setFileStatus(ISDPFile file) {
		if (null != file && file instanceof IVideoFile) {
			if(mMessage.getStatus() == MessageStatus.RECEIVED 
					|| mMessage.getStatus() == MessageStatus.SEND_SUCCESS) {
				TransmitDentry transmitDentry = getTransmitDentry();
				if (transmitDentry == null) {
					updateTransmitProgress(4, 0, 0);
				} else {
					updateTransmitProgress(transmitDentry.getState(),
							transmitDentry.getTransmitSize(),
							transmitDentry.getSize());
				}
			} else {
				IVideoFile videoFile = (IVideoFile) file;
				FileTransmitStatus state = file.getStatus();
				int transmitState;
				if (state == null) {
					// 没有传输状态
					transmitState = 4;
				} else {
					switch (state) {
					case TRANSMITTING:
						// 上传或者下载中
						transmitState = TransmitDentry.STATE_TRANSMITTING;
						break;
					case TRANSMIT_FAIL:
						transmitState = TransmitDentry.STATE_FAILED;
						break;
					case TRANSMIT_SUCCESS:
						transmitState = TransmitDentry.STATE_DONE;
						break;
					default:
						transmitState = 4;
						break;
					}
				}
				long total = videoFile.getFilesize();
				// The progress fraction is scaled to bytes. For example, 0.4 of a 5,000,000-byte
				// file reports 2,000,000.
				updateTransmitProgress(transmitState, (long)(videoFile.getTransmitProgress() * total), total);
			}
		}
	}
	
	/**
	 * Converts milliseconds to whole seconds, then to m:ss with no cap on minutes. For example,
	 * 65500 gives 65 s and "1:05", and 600000 gives "10:00".
	 */
	public static String getDisplayDura(long time) {
		int secTotal = (int) Math.floor(time / 1000.0F);
		int min = secTotal / 60;
		StringBuilder sb = new StringBuilder();
		sb.append(min);
		sb.append(":");
		int sec = secTotal % 60;
		if(sec < 10) {
			sb.append("0");
		}
		sb.append(sec);
		return sb.toString();
	}
	
	@Override
	public void setLongClickListener(OnLongClickListener listener) {
		mLSend.setOnLongClickListener(listener);
		mLReceive.setOnLongClickListener(listener);
		// Both containers are tagged with this item view, and the listener is also set on the view
		// itself.
		mLSend.setTag(this);
		mLReceive.setTag(this);
		
		setOnLongClickListener(listener);
	}
	
	private OnClickListener fileOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onFileClick();
		}
	};

}
