/*
 * Shows a swipeable viewer for a microblog post's pictures or for a list of plain paths. The
 * delete button and page counter appear for a local list with no post; save and praise buttons
 * appear in every other case. initParam fills the inherited image list and position before the
 * parent onCreate builds the pager from them, and initEvent then adds the bottom bar and the pager
 * listeners. Deletions and praise taps set flags that finish turns into a result intent holding
 * the remaining paths and the praise state. Praise taps update the post's counter locally first,
 * and at most one request runs at a time.
 */
package com.nd.android.weiboui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.cmtirt.bean.counter.CmtIrtObjectCounter;
import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;
import com.nd.android.weiboui.R;
import com.nd.android.weiboui.bean.MicroblogImage;
import com.nd.android.weiboui.bean.MicroblogInfoExt;
import com.nd.android.weiboui.task.LikeAsyncTask;
import com.nd.android.weiboui.task.WbAsyncTask;
import com.nd.android.weiboui.utils.weibo.BroadcastHelper;
import com.nd.android.weiboui.utils.weibo.PraiseUtils;
import com.nd.android.weiboui.utils.weibo.UiBusinessHelper;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MicroblogViewImageActivity extends ViewImageActivity implements View.OnClickListener
{

	public static final String IS_DEL = "IS_DEL";

	private MicroblogInfoExt mTopicInfo = null;

	private Dialog mDelDialog;
	private boolean mIsDel = false;
	private boolean mIsLike = false ;

	private ImageButton mImgDelBtn = null;
	private TextView mImgIndexTv = null;

	private ImageButton mImgSaveBtn = null;
	private Button mPraiseBtn = null;

	private LikeAsyncTask mLikeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate: the parent's initValue reads IMAGE_LIST from the intent
		// only while imageList is still null, then builds the pager's URL list from imageList.
		initParam(savedInstanceState);
		super.onCreate(savedInstanceState);
		initEvent();
	}

	protected void initParam(Bundle savedInstanceState)
	{
		// On a fresh start the list is built from extras. On restore, the parent's initValue
		// brings back imageList, position and isLocalUri from the bundle, so only the post and the
		// two flags are restored here.
		if ((savedInstanceState == null) || !savedInstanceState.containsKey(IMAGE_LIST)) {
			//判断是否传入了微博
			boolean hasTopic = this.getIntent().hasExtra("topicinfo");
			if(hasTopic){
				mTopicInfo = (MicroblogInfoExt) getIntent().getSerializableExtra("topicinfo");
				isLocalUri = mTopicInfo.getMid() <= 0L;
			}else {
				isLocalUri = true;
			}
			position = getIntent().getIntExtra("position", 0);
			imageList = new ArrayList<MicroblogImage>();
			// Falls back to the "urls" extra when there is no post, its mid is not positive, or
			// the helper finds no images. That extra must then be present, since its size() is
			// called, and each path serves as both original and thumbnail.
			if (null == mTopicInfo || mTopicInfo.getMid() <= 0L || !UiBusinessHelper
					.checkHasMicroblogImage(mTopicInfo)) {

				ArrayList<String> thumbList = getIntent()
						.getStringArrayListExtra("urls");
				for (int i = 0; i < thumbList.size(); i++) {
					MicroblogImage image = new MicroblogImage();
					image.setImageOriginal(thumbList.get(i));
					image.setImageThumb(image.getImageOriginal());
					imageList.add(image);
				}
			} else {
				//1、有传微博就在微博里面取图片
				ArrayList<MicroblogImage> microblogImages = mTopicInfo
						.getMicroblogImages();
				int Nsize = microblogImages.size();
				for (int i = 0; i < Nsize; i++) {
					MicroblogImage microblogImage = microblogImages.get(i);
					imageList.add(microblogImage);
				}
			}
		} else {
			mTopicInfo = (MicroblogInfoExt) savedInstanceState
					.getSerializable("topicinfo");
			mIsDel = savedInstanceState.getBoolean(IS_DEL);
			mIsLike = savedInstanceState.getBoolean("is_like");
		}
	}

	public void initEvent()
	{
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout tweet_rel = (RelativeLayout)inflater.inflate(
				R.layout.weibo_activity_weibo_view_image, null);
		mRlBottomLayout.addView(tweet_rel, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every case other than a local list with no post shows save and praise, and setPraiseNum
		// there reads mTopicInfo's counter.
		if(isLocalUri && mTopicInfo == null)
		{
			mImgDelBtn= (ImageButton)tweet_rel.findViewById(R.id.img_delete);
			mImgDelBtn.setVisibility(View.VISIBLE);
			mImgDelBtn.setOnClickListener(this);
			mImgIndexTv = (TextView)tweet_rel.findViewById(R.id.img_index);
			// position is zero-based and shown one-based, so position 0 of 3 images reads "1/3".
			mImgIndexTv.setText((position + 1) + "/" + imageList.size());
			mImgIndexTv.setVisibility(View.VISIBLE);
		}
		else
		{
			mImgSaveBtn= (ImageButton)tweet_rel.findViewById(R.id.save_pic);
			mImgSaveBtn.setVisibility(View.VISIBLE);
			mImgSaveBtn.setOnClickListener(this);
			mPraiseBtn= (Button)tweet_rel.findViewById(R.id.praise_num);
			mPraiseBtn.setVisibility(View.VISIBLE);
			//赞
			setPraiseNum();
			mPraiseBtn.setOnClickListener(this);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int selected)
			{
				// Keeps position in step with the pager, so the delete dialog removes the picture
				// on screen.
				position= selected;
				if(mImgIndexTv != null)
					mImgIndexTv.setText((position + 1) + "/" + imageList.size());
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

		});
		viewPager.setOnPhotoViewTapListener(new PhotoViewAttacher.OnViewTapListener()
		{

			@Override
			public void onViewTap(View view, float x, float y)
			{
				// A single tap closes the viewer through the finish override below, so changes are
				// still returned.
				finish();
			}

		});
		viewPager.setOnPhotoLongClickListener(PhotoViewPager.getJumpWebViewLongClickListener(viewPager));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if(mTopicInfo != null)
			savedInstanceState.putSerializable("topicinfo", mTopicInfo);
		savedInstanceState.putBoolean(IS_DEL, mIsDel);
		savedInstanceState.putBoolean("is_like", mIsLike);
	}

	@Override
	protected void  onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void finish()
	{

		// A result is set only when something changed, and each flag is cleared once it has been
		// written into the intent.
		if(mIsDel || mIsLike)
		{
			Intent data = new Intent();
			if(mIsDel) {
				ArrayList<String> thumbList = new ArrayList<String>();
				for(int i =0; i < imageList.size(); i++) {
					MicroblogImage image = imageList.get(i);
					thumbList.add(image.getImageOriginal());

				}
				data.putStringArrayListExtra("RESULT_SELECTED_IMG", thumbList);
				mIsDel = false;
			}
			if(mIsLike) {
				data.putExtra("is_like", isTweetLike());
				mIsLike = false;
			}
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		long id = v.getId();
		if(R.id.img_delete == id)
		{
			// The dialog is built on the first delete tap and reused after that.
			if(mDelDialog==null) {
				mDelDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.weibo_prompt_title)
						.setMessage(R.string.weibo_sure_delete_picture)
						.setPositiveButton(R.string.weibo_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDelDialog.dismiss();
								mIsDel = true;
								MicroblogImage image = imageList.get(position);
								imageList.remove(position);

								if (imageList.isEmpty()) {
									// Deleting the last picture closes the viewer, and finish
									// returns an empty list.
									finish();
								} else {
									if (isLocalUri) {
										viewPager.removePictureFromView("file://" + image.getImageOriginal());
									} else {
										viewPager.removePictureFromView(image.getImageOriginal());
									}
									// Clamps position to the new end: deleting the third of 3
									// pictures at position 2 leaves 2, so position becomes 1 and
									// the counter reads "2/2".
									position = position > imageList.size() - 1 ?
											imageList.size() - 1 : position;
									mImgIndexTv.setText((position + 1) + "/" + imageList.size());
								}
							}
						}).setNegativeButton(R.string.weibo_cancel, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								mDelDialog.dismiss();
							}
						}).create();
			}
			if(!mDelDialog.isShowing())
				mDelDialog.show();
		}
		else if(R.id.save_pic == id)
		{
			viewPager.saveCurrentPhoto();
		}else if(R.id.praise_num == id){
			// Set before doLike, so finish returns the praise state even if nothing else changed.
			mIsLike = true;
			doLike();
		}
	}

	/**
	 * Flips the praised flag and count on the post's counter right away, then refreshes the
	 * button. For example, count 5 and not praised becomes 6 and praised with act 0, while act 1
	 * cancels a praise.
	 */
	private void doLike() {
		CmtIrtObjectCounter counter=mTopicInfo.getObjectCount();
		int oldPraiseCnt = counter.getPraise();
		int act;
		if(counter.isPraised())//已点过赞是需要取消
		{
			act=1;
			counter.setPraised( false );
			counter.setPraise(oldPraiseCnt - 1);
		}
		else{
			act=0;
			counter.setPraised( true );
			counter.setPraise(oldPraiseCnt + 1);
		}
		setPraiseNum();
		PraiseUtils.showToastAfterPraise(this, oldPraiseCnt, counter.getPraise());

		// 点赞相关
		// A tap while a request runs sends nothing yet: that request's answer sends what the taps
		// asked for.
		if ((mLikeTask==null)||(mLikeTask.getStatus()!= AsyncTask.Status.RUNNING)) {
			mLikeTask = new LikeAsyncTask(mTopicInfo,act,this) {
				@Override
				protected void onPostExecute(Object result) {
					// Read before super.onPostExecute, so the state the taps asked for can be
					// compared with the counter once the service's answer has been handled.
					boolean wanted = mTopicInfo.getObjectCount().isPraised();
					super.onPostExecute(result);
					setPraiseNum();
					// The service answers the state after this request. If taps made meanwhile
					// want the other one, it is sent now (this task counts as running until it
					// returns, hence the null).
					if (result instanceof CmtIrtObjectCounter && wanted != mTopicInfo.getObjectCount().isPraised()) {
						mLikeTask = null;
						doLike();
					}
				}
			};
			WbAsyncTask.executeOnExecutor(mLikeTask, new Void[0]);
		}

		// The broadcast goes out on every tap with the local state, even when no request is sent.
		BroadcastHelper.sendRefreshMicroblogLikeBroadcast(this, mTopicInfo.getId(),
				counter.isPraised());
	}

	/**
	 * Reads the post's counter and uses mPraiseBtn, so it may only run once initEvent has taken
	 * the branch that sets up the praise button.
	 */
	private void setPraiseNum()
	{
		if(mTopicInfo.getObjectCount().isPraised()){
			// 设置drawable点按点击图片
			mPraiseBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weibo_praise_press, 0, 0, 0);
		}else{
			mPraiseBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weibo_praise_normal, 0, 0, 0);
		}
		mPraiseBtn.setText(String.valueOf(mTopicInfo.getObjectCount().getPraise()));
	}

	/**
	 * Returns false when there is no post; otherwise it returns the counter's current local flag.
	 */
	public boolean isTweetLike() {
		if(mTopicInfo != null)
			return mTopicInfo.getObjectCount().isPraised();
		return false;
	}
}
