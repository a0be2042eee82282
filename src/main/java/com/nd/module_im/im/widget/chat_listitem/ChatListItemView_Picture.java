/*
 * Shows a picture chat message as a thumbnail inside a sent or received bubble and, when tapped,
 * opens a full-screen photo pager over the picture list returned for the conversation. makeContent
 * picks the image view matching mIsFromSelf and shows a GIF through showGif when it can. Otherwise
 * it loads a local file or a thumbnail URL with ImageLoader and sizes the view through
 * resetImageParam, either up front from the stored dimensions or after loading from the bitmap.
 * The row also serves as the pager's callback: getPreviewView maps pager URLs back to row images,
 * onViewCreated adds a bottom-right button, and onFinish clears the pager. The click handler and
 * these callbacks share mCurrentUrl and mPhotoViewPagerFragment.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.sdp.common.photoviewpager.Callback;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.callback.OnFinishListener;
import com.nd.android.sdp.common.photoviewpager.callback.OnViewCreatedListener;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.android.sdp.im.common.lib.Utils;
import com.nd.module_im.IMConst;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.DisplayUtil;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.common.widget.MaskShapImageView;
import com.nd.module_im.im.activity.ChatImageListActivity;
import com.nd.module_im.viewInterface.chat.picture.OnIMPictureLongClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.messageDb.PictureKeyTableOperator;
import nd.sdp.android.im.core.utils.IMErrorLogger;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class ChatListItemView_Picture extends ChatListItemView_Picture_Base
		implements Callback, OnFinishListener, OnViewCreatedListener {

	/**
	 * Byte limit, 50 * 1024 = 51200, for showing a remote GIF's thumbnail in showGif; a larger GIF
	 * with no local file and no smiley URL makes showGif return false, and makeContent then shows
	 * a static thumbnail.
	 */
	private static final int MAX_THUMB_FILE_SIZE = 50 * 1024;

	/**
	 * Screen size in pixels, read once in the constructor; resetImageParam uses it to cap
	 * thumbnail height.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	// 预览图宽度
	private int mThumbWidth;
	// 预览图高度
	private int mThumbHeight;

	//大图长按监听器
	private final OnIMPictureLongClickListener mOnBigPictureLongClickListener;

	/**
	 * One image view per side, both created in addView; makeContent fills only the one matching
	 * mIsFromSelf.
	 */
	private MaskShapImageView mPicture_send_img;
	private MaskShapImageView mPicture_receive_img;
	/**
	 * Big-size URL of the picture last tapped in this row; getPreviewView answers this row's own
	 * image for it.
	 */
	private String mCurrentUrl;
	/**
	 * Set while a pager started from this row is open; onFinish sets it back to null.
	 */
	private PhotoViewPagerFragment mPhotoViewPagerFragment;
	/**
	 * Created in onViewCreated; onFinish animates it, so onViewCreated must have run first.
	 */
	private ImageView mBottomRightIv;
	private View.OnClickListener showImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IPictureFile file = getOriPicture();

			List<String> urlList = new ArrayList<>();
			List<Long> fileSizeList = new ArrayList<>();

			// Fills urlList and fileSizeList in parallel and returns the tapped file's index in
			// them, which later indexes permanentPicList.
			int position = PictureKeyTableOperator.getPictureKeyList(file, urlList, fileSizeList,
					mMessage.getConversationId());
			if (urlList.isEmpty()) {
				Log.w("ChatListItemView", "PictureKeyTableOperator.getPictureKeyList is empty");
			} else {
				ArrayList<PicInfo> permanentPicList = new ArrayList<>();
				for (int i = 0; i < urlList.size(); i++) {
					String url = urlList.get(i);

					// Remote keys get three URLs: big size, thumb size and size 0 as the original;
					// local file URIs reuse the same string for all three.
					if (!url.startsWith("file://")) {
						String fullImgUrl = IMStringUtils.getFullImageUrl(url, IMConst.DEFAULT_BIG_SIZE);
						String thumbUrl = IMStringUtils.getFullImageUrl(url, IMConst.DEFAULT_THUMB_SIZE);
						String originalUrl = IMStringUtils.getFullImageUrl(url,  0);
						permanentPicList.add(new PicInfo(fullImgUrl, thumbUrl, originalUrl, fileSizeList.get(i)));
					} else {
						permanentPicList.add(new PicInfo(url, url, url, fileSizeList.get(i)));
					}

				}
				// Set before the pager starts so that getPreviewView can match the tapped row.
				mCurrentUrl = permanentPicList.get(position).url;
				// Needs the context to be a FragmentActivity, or the cast throws; the clicked
				// bubble image is passed as the view the pager starts from.
				mPhotoViewPagerFragment = PhotoViewPagerManager.start((FragmentActivity) getContext(), (ImageView) v,
						permanentPicList, position, ChatListItemView_Picture.this);
				mPhotoViewPagerFragment.setOnViewCreatedListener(ChatListItemView_Picture.this);
				mPhotoViewPagerFragment.setOnPictureLongClickListenerV2(new OnIMPictureLongClickListener());
				mPhotoViewPagerFragment.setOnFinishListener(ChatListItemView_Picture.this);
			}
		}
	};

	/**
	 * The super constructor has to build the layout containers first, because addView adds the
	 * image views into them and the click listeners need those views.
	 */
	public ChatListItemView_Picture(Context context) {
		super(context);
		addView();
		mPicture_receive_img.setOnClickListener(showImage);
		mPicture_send_img.setOnClickListener(showImage);

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		// Thumbnail width is a quarter of the screen, e.g. 1080 px gives 270 px; the minimum
		// height is 50 dp converted to pixels.
		mThumbWidth = mScreenWidth / 4;
		mThumbHeight = DisplayUtil.dip2px(context, 50);
		mOnBigPictureLongClickListener = new OnIMPictureLongClickListener();
	}

	private IPictureFile getOriPicture() {
		return ((IPictureMessage) mMessage).getOriPicture();
	}

	@Override
	public ISDPMessage getData() {
		return mMessage;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setLongClickListener(OnLongClickListener listener) {
		mPicture_receive_img.setOnLongClickListener(listener);
		mPicture_send_img.setOnLongClickListener(listener);
		// Each image is tagged with this row, so a listener that receives the image view can reach
		// the row.
		mPicture_receive_img.setTag(this);
		mPicture_send_img.setTag(this);
		this.setOnLongClickListener(listener);
	}

	@Override
	ISDPFile getSDPFile() {
		return getOriPicture();
	}

	/**
	 * mLSend and mLReceive come from the base layout, so this runs only after the super
	 * constructor.
	 */
	private void addView() {
		mPicture_send_img = generateImageView(true, getContext());
		mPicture_receive_img = generateImageView(false, getContext());
		mLSend.addView(mPicture_send_img);
		mLReceive.addView(mPicture_receive_img);
	}

	@Override
	void makeContent() {
		// Both views go back to WRAP_CONTENT on each call, so a size left over from an earlier
		// message does not carry over.
		LinearLayout.LayoutParams lpSend = (LinearLayout.LayoutParams) mPicture_send_img.getLayoutParams();
		if (lpSend != null) {
			lpSend.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lpSend.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			mPicture_send_img.setLayoutParams(lpSend);
		}

		LinearLayout.LayoutParams lpReceive = (LinearLayout.LayoutParams) mPicture_receive_img.getLayoutParams();
		if (lpReceive != null) {
			lpReceive.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lpReceive.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			mPicture_receive_img.setLayoutParams(lpReceive);
		}

		MaskShapImageView displayView;
		ImageView imgGifIcon;
		if (mIsFromSelf) {
			displayView = mPicture_send_img;
			imgGifIcon = mImgGifIconSend;
		} else {
			imgGifIcon = mImgGifIconReceive;
			displayView = mPicture_receive_img;
		}

		IPictureFile ori = getOriPicture();

		// With no original picture, nothing is loaded and the row tag is left as it was.
		if (ori == null) {
			IMErrorLogger.log("chatLog", "invalid picture message:" + mMessage.toString() + ",conversationId" + mMessage.getConversationId() + ",currentUri:" + IMGlobalVariable.getCurrentUri());
			return;
		}

		displayView.setShowMask(true);
		displayView.setShowShap(true);

		// A GIF is any MIME type containing "gif", e.g. "image/gif".
		boolean isGif = ori.getMimeType() != null && ori.getMimeType().contains("gif");

		// 是gif且成功显示出来
		if (isGif && showGif(displayView)) {
			return;
		}

		String uri;
		String path = ori.getPath();
		// A local file is used only for the user's own messages whose file still exists;
		// everything else loads the thumbnail-size URL.
		if (!TextUtils.isEmpty(path) && mIsFromSelf && new File(path).exists()) {
			uri = "file://" + ori.getPath();
			Log.d("chatLog", "show thumb(local):" + uri);
		} else {
			uri = IMStringUtils.getFullImageUrl(ori.getUrl(), IMConst.DEFAULT_THUMB_SIZE);
			// This branch runs only when showGif returned false; it appends "&ext=jpg" to the
			// thumbnail URL and shows the GIF badge.
			if(isGif){
				uri += "&ext=jpg";
				imgGifIcon.setVisibility(View.VISIBLE);
			}
		}
		
		// With known dimensions the view is sized now and the rescale listener only sets the scale
		// type; with a zero dimension the resize listener sizes the view from the loaded bitmap.
		if(ori.getWidth()!=0&&ori.getHeight()!=0){
			resetImageParam(displayView, ori.getWidth(), ori.getHeight(), false);
			ImageLoader.getInstance().displayImage(uri, displayView, IMGlobalVariable.chatDisplayOptions, mLoadingListenerRescale);
		}else{
			ImageLoader.getInstance().displayImage(uri, displayView, IMGlobalVariable.chatDisplayOptions, mLoadingListenerResize);
		}
		// The row's tag holds the uri the pager asks for (the local file, or else the big-size URL);
		// getPreviewView matches sibling rows against this value.
		setTag(uri.startsWith("file://") ? uri : IMStringUtils.getFullImageUrl(ori.getUrl(), IMConst.DEFAULT_BIG_SIZE));
	}

	/**
	 * 显示动态图片，并重新布局，为了和静态图片保持一样的显示
	 * 
	 * @param pImageView
	 * @return true:显示出来 false:未显示
	 */
	private boolean showGif(MaskShapImageView pImageView) {
		// Order: an existing local file wins; with an empty path a smiley URL wins. A path whose
		// file is missing, or a non-smiley URL, falls through to the size check. For example, a
		// missing 40 KB file shows the remote thumbnail, while a missing 60 KB file returns false.
		IPictureFile file = getOriPicture();
		String path = file.getPath();
		if (!TextUtils.isEmpty(path)) {
			if (new File(path).exists()) {
				String filePath = "file://" + path;
				Utils.displayImage(pImageView, filePath, IMGlobalVariable.chatDisplayOptions);
				resetImageParam(pImageView, file.getWidth(), file.getHeight(), true);
				return true;
			}
		} else {
			String smileyUrl = file.getUrl();
			if (TextUtils.isEmpty(smileyUrl)) {
				IMErrorLogger.log("chatLog", "show gif message error with empty path and url:" + mMessage.toString());
				return false;
			}
			// Smiley URLs are turned into a display path by EmotionManager, and bubble shape and
			// mask are turned off so the emotion shows bare.
			if (smileyUrl.startsWith("smiley://")) {
				pImageView.setShowShap(false);
				pImageView.setShowMask(false);
				String smileyAssertsPath = EmotionManager.getInstance().decodePic(smileyUrl);
				// 重新布局后，在显示
				resetGifSmileyParam(pImageView, smileyAssertsPath);
				Utils.displayImage(pImageView, smileyAssertsPath, IMGlobalVariable.chatDisplayOptions);
				return true;
			}
		}

		if (file.getFilesize() <= MAX_THUMB_FILE_SIZE) {
			String url = IMStringUtils.getFullImageUrl(file.getUrl(), IMConst.DEFAULT_THUMB_SIZE);

			Utils.displayImage(pImageView, url, IMGlobalVariable.chatDisplayOptions, gifImageloadingListener, null);
			resetImageParam(pImageView, file.getWidth(), file.getHeight(), true);
			return true;
		}

		return false;
	}

	private void resetGifSmileyParam(ImageView pView, String path) {
		if (path == null || !path.startsWith("assets://")) {
			return;
		}

		InputStream in = null;
		try {
			String filePath = path.replace("assets://", "");
			in = getContext().getAssets().open(filePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			// Zero bounds mean the decode failed; skipping them also avoids dividing by zero.
			if (opts.outHeight != 0 && opts.outWidth != 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pView.getLayoutParams();
				// 仅需在面板中占据预览的位置大小
				lp.height = mThumbWidth * opts.outHeight / opts.outWidth;
				lp.width = mThumbWidth;
				pView.setLayoutParams(lp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Zero sizes fall back to the thumbnail defaults. Any other width scales to mThumbWidth,
	 * keeping the aspect ratio with integer division. An image narrower than the thumb has its
	 * height capped at the screen width. Finally height is clamped to [mThumbHeight,
	 * mScreenHeight]. For example, with a 270 px thumb width, 100x400 gives 1080 and 1000x100
	 * gives 27, which is raised to mThumbHeight.
	 */
	private void resetImageParam(ImageView pView, int curWidth, int curHeight, boolean isSmallGif) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pView.getLayoutParams();
		curWidth = curWidth == 0 ? mThumbWidth : curWidth;
		curHeight = curHeight == 0 ? mThumbHeight : curHeight;
		int width = curWidth, height = curHeight;

		if (curWidth != mThumbWidth) {
			width = mThumbWidth;
			height = mThumbWidth * curHeight / curWidth;
			// 原图宽度小于预览图的宽度的时候，则将高度按图片的预览图的宽度的比例调整
			if (curWidth < mThumbWidth) {
				// 高度超过屏幕宽度，则和屏幕宽度一样
				if (height > mScreenWidth) {
					height = mScreenWidth ;
				}
			}
		}
		if (height < mThumbHeight) {
			height = mThumbHeight ;
		}
		if (height > mScreenHeight) {
			height = mScreenHeight ;
		}
		// Layout params are applied and the view redrawn only when the size actually changes.
		if (lp.width != width || lp.height != height ) {
			lp.width = width;
			lp.height = height;
			pView.setLayoutParams(lp);
			postInvalidate();
		}
	}

	/**
	 * For images without stored dimensions: FIT_START while loading or after failure, then
	 * CENTER_CROP and sizing from the bitmap once it loads.
	 */
	private ImageLoadingListener mLoadingListenerResize = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String pImageUri, View pView) {
			 if (pView != null && pView instanceof ImageView) {
				 ((ImageView)pView).setScaleType(ImageView.ScaleType.FIT_START);
			 }
		}

		@Override
		public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {
			if (pView != null && pView instanceof ImageView) {
				((ImageView) pView).setScaleType(ImageView.ScaleType.FIT_START);
			}
		}

		@Override
		public void onLoadingComplete(String pImageUri, View pView, Bitmap pLoadedImage) {
			if (pLoadedImage != null && pView != null && pView instanceof ImageView) {
				((ImageView) pView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				resetImageParam((ImageView) pView, pLoadedImage.getWidth(), pLoadedImage.getHeight(), false);
			}
		}

		@Override
		public void onLoadingCancelled(String pImageUri, View pView) {
		}

		public void onLoadingProgress(long pCurrent, long pTotal) {
		}
	};
	
	/**
	 * For images already sized from stored dimensions, so completion only switches the scale type
	 * to CENTER_CROP.
	 */
	private ImageLoadingListener mLoadingListenerRescale = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String pImageUri, View pView) {
			 if (pView != null && pView instanceof ImageView) {
				 ((ImageView)pView).setScaleType(ImageView.ScaleType.FIT_START);
			 }
		}

		@Override
		public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {
			if (pView != null && pView instanceof ImageView) {
				((ImageView) pView).setScaleType(ImageView.ScaleType.FIT_START);
			}
		}

		@Override
		public void onLoadingComplete(String pImageUri, View pView, Bitmap pLoadedImage) {
			if (pView != null && pView instanceof ImageView) {
				((ImageView) pView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		@Override
		public void onLoadingCancelled(String pImageUri, View pView) {
		}

		public void onLoadingProgress(long pCurrent, long pTotal) {
		}
	};

	/**
	 * Used for remote GIF thumbnails: once loaded, the view is resized to the bitmap's real
	 * dimensions.
	 */
	private ImageLoadingListener gifImageloadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String pImageUri, View pView) {
		}

		@Override
		public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {
		}

		@Override
		public void onLoadingComplete(String pImageUri, View pView, Bitmap pLoadedImage) {
			if (pLoadedImage != null && pView instanceof ImageView) {
				resetImageParam((ImageView) pView, pLoadedImage.getWidth(), pLoadedImage.getHeight(), true);
			}
		}

		@Override
		public void onLoadingCancelled(String pImageUri, View pView) {
		}

		public void onLoadingProgress(long pCurrent, long pTotal) {
		}
	};

	/**
	 * Sent and received bubbles differ only in their shape and mask drawables.
	 */
	private MaskShapImageView generateImageView(boolean isSend, Context pContext) {
		MaskShapImageView imageView = new MaskShapImageView(pContext);
		if (isSend) {
			imageView.setShapeImageResource(R.drawable.im_chat_dialog_bg_me_normal);
			imageView.setMaskImageResource(R.drawable.im_chat_dialog_bg_me_pic_selector);
		} else {
			imageView.setShapeImageResource(R.drawable.im_chat_dialog_bg_other_normal);
			imageView.setMaskImageResource(R.drawable.im_chat_dialog_bg_other_pic_selector);
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public ImageView getPreviewView(String url) {
		ImageView previewView = null;

		// First checks this row's own tapped URL, then the tags set by makeContent on sibling rows
		// in the same parent. It returns null when the row is detached or no attached sibling
		// matches.
		if (url.equals(mCurrentUrl)) {
			previewView = mIsFromSelf ? mPicture_send_img : mPicture_receive_img;

		} else {
			ViewGroup parent = (ViewGroup) this.getParent();
			if (parent != null) {
				int childCount = parent.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View view = parent.getChildAt(i);
					if (view instanceof ChatListItemView_Picture) {
						if (url.equals(view.getTag())) {
							previewView = ((ChatListItemView_Picture) view).mIsFromSelf ? ((ChatListItemView_Picture) view).mPicture_send_img
									: ((ChatListItemView_Picture) view).mPicture_receive_img;
							break;
						}
					}
				}
			}
		}

		return previewView;
	}

	@Override
	public void onViewCreated(View view) {
		// The pager's root view must be a RelativeLayout for the button to be pinned to its
		// bottom-right corner.
		RelativeLayout parent = (RelativeLayout) view;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int padding = getResources().getDimensionPixelSize(R.dimen.chat_picture_list_icon_padding);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBottomRightIv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.im_chat_item_picture_bottom_btn,
				parent, false);
		mBottomRightIv.setPadding(padding, padding, padding, padding);
		parent.addView(mBottomRightIv, lp);
		mBottomRightIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhotoViewPagerFragment != null) {
					ChatImageListActivity.start(getContext(), mMessage.getConversationId(),
							mPhotoViewPagerFragment.getCurrentPosition());
					// The image list activity starts first, and the pager exits 200 ms later, unless
					// it has closed meanwhile (onFinish clears the field).
					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mPhotoViewPagerFragment != null) {
								mPhotoViewPagerFragment.exit();
							}
						}
					}, 200);
				}

			}
		});
	}

	@Override
	public void onFinish() {
		// Clearing the field stops the delayed exit posted by the bottom-right button from acting
		// on a closed pager; the 500 ms fade keeps the button hidden afterwards through fillAfter.
		mPhotoViewPagerFragment = null;
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		mBottomRightIv.startAnimation(alphaAnimation);
	}
}
