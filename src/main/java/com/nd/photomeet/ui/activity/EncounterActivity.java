/*
 * Shows a swipeable pager of other users' anonymous images and passes each user action to the
 * injected presenter, which answers through this class's view methods such as setImageListData,
 * animateLikeAction and matchSuccess. Full-screen overlays come from the base class's guide hooks:
 * isGuideViewShow decides whether one is needed, and getGuideView picks the first-entry pages, the
 * set-your-image prompt or the match-success mask from flags these methods share. onCreate must
 * set the layout and mContext before the presenter is initialised, restores state and starts
 * loading. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reports the result of the upload started from PhotoChooseActivity. The count of viewed images
 * and the last position are saved on back and on destroy.
 */
package com.nd.photomeet.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.adapter.PeerImageAdapter;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.photo.PhotoChooseActivity;
import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.AnonymUser;
import com.nd.photomeet.sdk.entity.PeerImageList;
import com.nd.photomeet.ui.base.HeadActivity;
import com.nd.photomeet.ui.customview.InformConfirmPopupWindow;
import com.nd.photomeet.ui.customview.RoundRectImageView;
import com.nd.photomeet.ui.customview.SwipeLockViewPager;
import com.nd.photomeet.ui.presenter.impl.EncounterPresenter;
import com.nd.photomeet.ui.util.ImageUtil;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.photomeet.ui.util.UiUtil;
import com.nd.photomeet.ui.view.impl.EncounterView;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import java.util.List;

import javax.inject.Inject;

/**
 * <p>Description:包遇</p>
 */
public class EncounterActivity extends HeadActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, SwipeLockViewPager.OnSwipeLockListener, EncounterView {

    //每张图片的大小
    private static final int IMAGE_SIZE = 480;

    //未设置图片时可以查看的图片的最大数量
    private static final int MAX_NUM_NO_IMAGE_CAN_VIEW = 10;

    /**
     * Bundle key under which onSaveInstanceState stores mUid and onCreate reads it back after
     * recreation.
     */
    public static final String KEY_UID = "UID";

    private static final String TAG = "EncounterActivity";

    /**
     * Application context, used for preferences, inflation, image loading and the local broadcast
     * manager; it must be set before the presenter calls in onCreate that take it.
     */
    private Context mContext;

    //当前显示图片的index
    private int mCurrentIndex = 0;

    /**
     * Id of the signed-in user, from PhotoMeetComponent or a saved bundle; it also prefixes the
     * preference key of the user's own image in getGuideView.
     */
    private long mUid;

    //显示头像的viewPager
    private SwipeLockViewPager mPeerImagesVp;

    //显示头像的适配器
    private PeerImageAdapter mPeerImageAdapter;

    //初次进入包遇应用
    private boolean isFirstEnterApp;

    //当前引导页的序号
    private int mGuideViewIndex;

    //累计查看的图片数量
    private int mUserViewImagesNumber = 0;

    //当前是否已设置图片
    private boolean isImageSet;

    //当前是否忽略设置图片
    private boolean isIgnoreSetImage;

    /**
     * Filled by the injection in setComponent; every view callback below goes through it.
     */
    @Inject
    EncounterPresenter mPresenter;

    /**
     * Kept so that onDestroy unregisters the same instance it registered.
     */
    private UploadImageReceiver mUploadImageReceiver;

    //举报的提示框
    private InformConfirmPopupWindow mInformPopupWindow;

    //匹配成功后的对方的uid
    private long mMatchUserId;

    //匹配成功的图片的index
    private int mMatchIndex;

    /**
     * The show and hide loading methods cast its background to AnimationDrawable to start and stop
     * it.
     */
    private ImageView mLoadingIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById lookups depend on it.
        setContentView(R.layout.photomeet_activity_home);
        //绑定view
        mPresenter.onViewAttach(this);
        // Assigned before init, restoreLastViewInfo and registerUploadReceiver, which all read
        // mContext.
        mContext = getApplicationContext();
        initHeadView();
        initView();
        mPresenter.init();
        mUid = PhotoMeetComponent.getUserId();
        // On recreation the saved uid replaces the one just read from the component.
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong(KEY_UID);
        }
        mPresenter.restoreLastViewInfo(mContext);
        //加载头像
        mPresenter.incrementLoadPeerImages();
        //记录用户访问过此项功能
        mPresenter.recordUserAccessAction(mUid);
        //注册广播接收器
        registerUploadReceiver();
    }

    /**
     * Only broadcasts sent through LocalBroadcastManager with exactly this action string reach the
     * receiver.
     */
    private void registerUploadReceiver() {
        //注册动态广播接收者
        IntentFilter intentFilter = new IntentFilter("upload_status_receive_action");
        mUploadImageReceiver = new UploadImageReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mUploadImageReceiver, intentFilter);
    }

    /*判断页面中是否出现引导页以及哪个引导页*/
    @Override
    protected boolean isGuideViewShow() {
        // Starts true and is cleared only when none of three conditions hold: first entry,
        // skipping the image this time, or the view limit in popupSetImageDialog. Because of
        // short-circuiting, popupSetImageDialog, and so its refresh of mUserViewImagesNumber and
        // isImageSet, runs only when the first two are false. getGuideView then reads these flags.
        boolean show = true;
        //判断是否首次进入app
        isFirstEnterApp = mPresenter.isFirstEnter(mContext);

        //首先判断是否首次进入app
        if (isFirstEnterApp) {
            // Index 1 is the first of two first-entry pages; its next button moves to 2 in
            // onClick.
            mGuideViewIndex = 1;
        }

        //判断是否忽略选择图片
        isIgnoreSetImage = mPresenter.getIgnoreImageThisTime(mContext);

        //如果不是首次进入app且不忽略选择图片且不需要弹出选择图片的引导页
        if (!isFirstEnterApp && !isIgnoreSetImage && !popupSetImageDialog()) {
            show = false;
        }
        return show;
    }

    /*累计查看图片数量超过10张且没有选择图片时弹出引导框*/
    private boolean popupSetImageDialog() {
        boolean res = false;
        //获取累计查看图片的数量
        mUserViewImagesNumber = mPresenter.getAccumulateRecordImageNumber(mContext);

        //用户是否已选择图片
        isImageSet = mPresenter.hasImageSet(mContext);
        // Adds the stored total to the current index: 8 stored at index 3 gives 11 > 10, so the
        // prompt is needed. Exactly 10 does not count here, while onPageSelected already triggers
        // at 10.
        if (!isImageSet && (mUserViewImagesNumber + mCurrentIndex) > MAX_NUM_NO_IMAGE_CAN_VIEW) {
            res = true;
        }
        return res;
    }

    /**
     * 引导页的内容
     *
     * @return 引导页的view，可以为null
     */
    @Override
    protected View getGuideView() {
        View view;
        // Branch order: first entry wins; then the set-image prompt when no image is set or it was
        // skipped; otherwise the match mask. In the first-entry branch the result stays null
        // unless the index is 1 or 2.
        if (isFirstEnterApp) {
            view = null;
            if (mGuideViewIndex == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.photomeet_first_guide_view, null);
                TextView nextViewTv = (TextView) view.findViewById(R.id.tv_first_guide_view_next_step);
                nextViewTv.setOnClickListener(this);
            } else if (mGuideViewIndex == 2) {
                view = LayoutInflater.from(mContext).inflate(R.layout.photomeet_senond_guide_view, null);
                TextView confirmTv = (TextView) view.findViewById(R.id.tv_second_guide_view_confirm);
                confirmTv.setOnClickListener(this);
            }
        } else if (!isImageSet || isIgnoreSetImage) {
            // The third guide offers "next time", which finishes the activity, and "set image",
            // which opens the photo chooser; both are handled in onClick.
            view = LayoutInflater.from(mContext).inflate(R.layout.photomeet_third_guide_view, null);
            TextView lastTimeSetTv = (TextView) view.findViewById(R.id.tv_second_guide_view_next_time);
            TextView setImageTv = (TextView) view.findViewById(R.id.tv_second_guide_view_set_image);
            lastTimeSetTv.setOnClickListener(this);
            setImageTv.setOnClickListener(this);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.photomeet_match_success_mask, null);
            LinearLayout myll = (LinearLayout) view.findViewById(R.id.photomeet_my_image_ll);
            LinearLayout otherll = (LinearLayout) view.findViewById(R.id.photomeet_other_image_ll);
            RoundRectImageView myRiv = (RoundRectImageView) view.findViewById(R.id.photomeet_my_image_riv);
            RoundRectImageView otherRiv = (RoundRectImageView) view.findViewById(R.id.photomeet_other_image_riv);
            TextView matchTv= (TextView)view.findViewById(R.id.photomeet_match_tip_tv);
            //获取并显示下匹配成功的提示语
            mPresenter.getAndDisplayRandomMatchSuccessTip(mContext,matchTv);
            Button chatBtn = (Button) view.findViewById(R.id.photomeet_chat_btn);
            Button resumeBtn = (Button) view.findViewById(R.id.photomeet_resume_btn);
            chatBtn.setOnClickListener(this);
            resumeBtn.setOnClickListener(this);
            Animation leftRightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photomeet_match_left_right);
            Animation rightLeftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photomeet_match_right_left);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photomeet_fade_in );
            // Assumes the adapter exists and mMatchIndex is inside its list. This branch is
            // reached after matchSuccess stores mMatchUserId and mMatchIndex and calls addGuideView.
            String targetDentryId = mPeerImageAdapter.getData().get(mMatchIndex).getmDentryId();
            //加载对方图片
            ImageUtil.loadImageByDentryId(mContext,otherRiv,targetDentryId, CsManager.CS_FILE_SIZE.SIZE_120);
            TextView myNameTv = (TextView) view.findViewById(R.id.photomeet_my_name_tv);
            TextView otherNameTv = (TextView) view.findViewById(R.id.photomeet_other_name_tv);
            //去服务端拉取对方用户的真实姓名
            otherNameTv.setText("");
            mPresenter.getAndDisplayUserName(mMatchUserId,otherNameTv);
            // Own name comes from the key "real_name" in the current user's org extra info, cast
            // to String.
            myNameTv.setText((String) UCManager.getInstance().getCurrentUser()
                    .getUser().getOrgExInfo().get("real_name"));
            //加载自己的头像
            String myDentryId = PreferenceUtil.read(mContext, mUid + "_login_user_dentry_id", "");
            // The key is the uid plus a fixed suffix; with an empty default and nothing stored,
            // the own image view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(myDentryId)) {
                ImageUtil.loadImageByDentryId(mContext, myRiv, myDentryId, CsManager.CS_FILE_SIZE.SIZE_160);
            }
            // Mine slides in right-to-left and the peer's left-to-right, and the tip and both
            // buttons share one fade-in.
            myll.startAnimation(rightLeftAnimation);
            otherll.startAnimation(leftRightAnimation);
            matchTv.startAnimation(fadeInAnimation);
            chatBtn.startAnimation(fadeInAnimation);
            resumeBtn.startAnimation(fadeInAnimation);
        }
        return view;
    }

    /*初始化*/
    private void initView() {
        mPeerImagesVp = (SwipeLockViewPager) findViewById(R.id.peer_image_vp);
        //添加滑动监听接口
        mPeerImagesVp.setSwipeLockListener(this);
        mPeerImagesVp.setOnPageChangeListener(this);
        // Starts locked in every direction; the presenter's lockSwipeDirection changes it per page
        // as the user moves.
        mPeerImagesVp.setLockDirection(SwipeLockViewPager.SwipeLockDirection.ALL);
        mLoadingIv = (ImageView) findViewById(R.id.photo_meet_loading_iv);
    }

    /**
     * 初始化head
     */
    private void initHeadView() {
        setHeadTitle(R.string.photomeet_app_name);
    }

    /**
     * Starts the activity with no extras; the uid comes from PhotoMeetComponent in onCreate.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, EncounterActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_UID, mUid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public long getUid() {
        return mUid;
    }

    @Override
    public void setImageListData(PeerImageList imageList) {
        //将数据设置到ImageAdapter中
        //判断是不是构造适配器
        if (mPeerImageAdapter == null) {
            // The first batch builds the adapter around its list; later batches are appended to
            // the adapter's list in place and the pager is notified. If that list is null, nothing
            // is appended.
            mPeerImageAdapter = new PeerImageAdapter(this, imageList.getmUsers());
            mPeerImagesVp.setAdapter(mPeerImageAdapter);
        } else {
            List<AnonymUser> data = mPeerImageAdapter.getData();
            if (data != null) {
                data.addAll(imageList.getmUsers());
                mPeerImageAdapter.notifyDataSetChanged();
            }
        }
        // While the presenter says the first image should be passed, and at least two items exist,
        // the pager jumps to index 1 unless the user skipped setting an image this time. The flag
        // is cleared once two items exist, whether or not it jumped; with only one item it stays
        // set for the next batch.
        if (mPresenter.isPassFirstImage()) {
            if (mPeerImageAdapter.getData().size() > 1) {
                if (!mPresenter.getIgnoreImageThisTime(mContext)) {
                    mPeerImagesVp.setCurrentItem(1);
                }
                //表明已经跳过自己的头像
                mPresenter.setPassFirstImage(false);
            }
        }
        // The like button state is refreshed for the page shown after the new data.
        mPresenter.toggleLikeButton();
    }

    @Override
    public List<AnonymUser> getImageListData() {
        // Null until the first batch has created the adapter.
        List<AnonymUser> res = null;
        if (mPeerImageAdapter != null) {
            res = mPeerImageAdapter.getData();
        }
        return res;
    }

    @Override
    public void setPeerImagesSwipeLockDirection(SwipeLockViewPager.SwipeLockDirection direction) {
        mPeerImagesVp.setLockDirection(direction);
    }

    @Override
    public void showLoadingAnimation() {
        // Starts only while the view is GONE, so repeated calls do not restart the animation; the
        // view work is posted with runOnUiThread so the presenter can call from another thread.
        if (mLoadingIv != null && mLoadingIv.getVisibility() == View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingIv.setVisibility(View.VISIBLE);
                    AnimationDrawable loadingDrawable = (AnimationDrawable) mLoadingIv.getBackground();
                    loadingDrawable.start();
                }
            });
        }
    }

    @Override
    public void hideLoadingAnimation() {
        // Unlike show, hide has no visibility check and always stops and hides.
        if (mLoadingIv != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable loadingDrawable = (AnimationDrawable) mLoadingIv.getBackground();
                    loadingDrawable.stop();
                    mLoadingIv.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void disableLikeButton(boolean disabled) {
    }

    @Override
    public void animateLikeAction(int position) {
        //获取控件,显示动画
        if (mPeerImageAdapter != null) {
            List<AnonymUser> userList = mPeerImageAdapter.getData();
            // Marks the item liked in the data first, so the page shows liked when it is rebuilt
            // later.
            userList.get(position).setLike(1);
            mPeerImageAdapter.setData(userList);
            // Pages are tagged with their dentry id. The lookup is null when the ViewPager has not
            // created the liked page view, and then only the data is updated.
            View view = mPeerImagesVp.findViewWithTag
                    (mPeerImageAdapter.getData().get(position).getmDentryId());
            if (view != null) {
                mPeerImageAdapter.updateViewStatus(view, true);
            }
        }
    }

    @Override
    public void matchSuccess(long targetUid, int position) {
        //记录匹配用户并显示匹配成功页
        mMatchUserId = targetUid;
        // Kept for getGuideView, which loads this item's image, and for the chat button.
        mMatchIndex = position;
        // Refreshed so getGuideView shows the match mask only when the user has an image, is not
        // in first entry and has not skipped setting one; otherwise the set-image prompt appears
        // instead.
        isImageSet = mPresenter.hasImageSet(mContext);
        addGuideView();
    }

    @Override
    public void getAndDisplayImage(ImageView imageView,String url,HttpWrapper.HTTP_Method httpMethod) {
        mPresenter.getImageAndDisplay(mContext, imageView,url,httpMethod);
    }

    @Override
    protected void setComponent(PhotoMeetCmp component) {
        // Injects this activity's fields, including mPresenter, through the base class's activity
        // component.
        getActivityComponent().inject(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the like and unlike buttons, every guide button and the report
        // popup, told apart by view id.
        if (v.getId() == R.id.photo_meet_unlike_btn) {
            //点击查看下一张图片
            goToNextImage();
        } else if (v.getId() == R.id.photo_meet_like_btn) {
            //点击like
            mPresenter.performLikeAction();
        } else if (v.getId() == R.id.tv_first_guide_view_next_step) {
            // Removing then adding makes the base class ask getGuideView again, which now returns
            // the second page.
            mGuideViewIndex = 2;
            removeGuideView();
            addGuideView();
        } else if (v.getId() == R.id.tv_second_guide_view_confirm) {
            removeGuideView();
            // Clearing the flag makes later guide checks fall through to the image branches.
            isFirstEnterApp = false;
        } else if (v.getId() == R.id.tv_second_guide_view_next_time) {
            // The skip is stored for this time and the activity closes; isGuideViewShow reads it
            // on the next entry.
            mPresenter.setIgnoreImageThisTime(mContext, true);
            finish();
        } else if (v.getId() == R.id.tv_second_guide_view_set_image) {
            removeGuideView();
            Intent intent = new Intent(mContext, PhotoChooseActivity.class);
            // The result comes back in onActivityResult, which shows the uploading message.
            getActivityToStartActivityForResult().startActivityForResult(intent, PhotoChooseActivity.REQUEST_CHOOSE_PHOTO);
        } else if (v.getId() == R.id.photomeet_chat_btn) {
            //跳转聊天界面
            UiUtil.startChat(this,String.valueOf(mMatchUserId));
            // The match mask is removed after the chat screen is started, and the chat visit is
            // recorded.
            removeGuideView();
            //记录用户查看与匹配用户的聊天信息
            mPresenter.recordChatAction(mUid,mMatchUserId);
        } else if (v.getId() == R.id.photomeet_resume_btn) {
            removeGuideView();
        } else if(v.getId() == R.id.photo_meet_inform_image_iv) {
            if(mInformPopupWindow == null) {
                // Created once and reused; this activity is passed both as context and as click
                // listener for its buttons.
                mInformPopupWindow = new InformConfirmPopupWindow(this,this);
            }
            mInformPopupWindow.showAtLocation((View) this.findViewById(R.id.photo_meet_container), Gravity.CENTER,0,0);
        } else if(v.getId() == R.id.photomeet_inform_cancel_btn) {
            closeInformPopupWindow();
        } else if(v.getId() == R.id.photomeet_inform_confirm_btn) {
            //调用接口上报
            informCurrentImage();
            //关闭举报框
            closeInformPopupWindow();
        } else if(v.getId() == R.id.photomeet_inform_exit_btn) {
            //关闭举报框
            hideInformDialog();
            //关闭当前Activity
            finish();
        }
    }

    /*关闭举报框*/
    private void closeInformPopupWindow() {
        if(mInformPopupWindow != null) {
            mInformPopupWindow.dismiss();
        }
    }

    @Override
    public void goToNextImage() {
        // Uses the presenter's index, not mCurrentIndex; on the last loaded image nothing happens,
        // e.g. 5 items at index 4 gives 5, which is not > 5.
        if (mPeerImageAdapter.getData().size() > mPresenter.getCurrentViewIndex() + 1) {
            mPeerImagesVp.setCurrentItem(mPresenter.getCurrentViewIndex() + 1);
        }
    }

    @Override
    public void showInformExitDialog() {
        showInformDialog(this);
    }

    /*举报用户图片*/
    public void  informCurrentImage() {
        // Reports the page last seen by onPageSelected; an index past the list reports nothing.
        if (mCurrentIndex < mPeerImageAdapter.getData().size()) {
            String anonymUid = mPeerImageAdapter.getData().get(mCurrentIndex).getMid();
            String dentryId = mPeerImageAdapter.getData().get(mCurrentIndex).getmDentryId();
            mPresenter.informPeerImage(anonymUid, dentryId,PhotoMeetComponent.getUserId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (PhotoChooseActivity.REQUEST_CHOOSE_PHOTO == requestCode) {
                //图片选择完毕，显示上传中提示
                removeGuideView();
                // The message stays until UploadImageReceiver calls hideLoading.
                showLoading(getString(R.string.photomeet_uploading_image));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photomeet_main_menu, menu);
        MenuItem item = menu.findItem(R.id.enter_my_encounter_action);
        UiUtil.setMenuItemIconFromSkin(item, R.drawable.general_top_icon_man);
        return true;
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // While an overlay is shown every item is consumed and ignored, returning true.
        if (!isGuideViewExist()) {
            if (item.getItemId() == R.id.enter_my_encounter_action) {
                //跳转到我的包遇页面
                Intent intent = new Intent(this, MyMeetActivity.class);
                startActivity(intent);
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //图片尚未加载时加载大图
        View view = mPeerImagesVp.findViewWithTag(mPeerImageAdapter.getData().get(position).getmDentryId());
        if (view != null ) {
            RoundRectImageView roundRectImageView = (RoundRectImageView) view.findViewById(R.id.photo_meet_figure_iv);
            if (roundRectImageView != null && roundRectImageView.getTag() == null) {
                //显示loading动画
                showLoadingAnimation();
                //加载大图
                getAndDisplayImage(roundRectImageView,PhotoMeet.instance.getServer() + "/photos/" + mPeerImageAdapter.getData().get(position).getmDentryId() + "?size=" + IMAGE_SIZE, HttpWrapper.HTTP_Method.GET);
            }
        }
        // Stored before the presenter calls, so the report action and onDestroy see this page.
        mCurrentIndex = position;
        //根据当前位置锁定viewPager的滑动方向
        mPresenter.lockSwipeDirection(position);
        //判断是否需要加载更多图片
        if (mPresenter.needReloadData()) {
            mPresenter.incrementLoadPeerImages();
        }
        mPresenter.toggleLikeButton();

        //累计查看数量达到10张且未设置图片
        if((mUserViewImagesNumber + position) >= MAX_NUM_NO_IMAGE_CAN_VIEW) {
            if(!mPresenter.hasImageSet(mContext)) {
                //设置图片的标志为false
                isImageSet = false;
                if(!isGuideViewExist()) {
                    addGuideView();
                }
            }
        }
    }

    @Override
    public void showMessage(@StringRes int resId) {
        toast(resId);
    }

    @Override
    public void showMessage(String message) {
        toast(message);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLock() {
        toast(R.string.photomeet_cannot_swipe_back);
    }

    @Override
    public void onSwipe() {
        //已经拉取完所有数据
        if (mPresenter.isDataLoadFinished()) {
            toast(R.string.photomeet_image_view_finish);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the position here, and onDestroy saves it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.saveLastViewInfo(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //存储累计查看图片的数量
        mPresenter.accumulateRecordImagesNumber(mContext, mCurrentIndex);
        //保存图片的index
        mPresenter.saveLastViewInfo(mContext);
        mPeerImageAdapter = null;
        //解除MVP
        mPresenter.onViewDetach();
        //反注册上传图片的广播接收器
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUploadImageReceiver);
        // Cleared after unregistering, so no reference to the receiver remains.
        mUploadImageReceiver = null;
    }

    /**
     * 接收上传头像结果的广播
     */
    private class UploadImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null intent removes the overlay and the loading message, even when the
            // upload failed. On success the skip flag is cleared, the image counts as set, and the
            // new dentry id goes to the presenter.
            if (intent != null) {
                removeGuideView();
                hideLoading();
                boolean uploadStatus = intent.getBooleanExtra("upload_status", false);
                if (uploadStatus) {
                    mPresenter.setIgnoreImageThisTime(mContext, false);
                    isImageSet = true;
                    String dentryId = intent.getStringExtra("upload_dentry_id");
                    mPresenter.notifyChangeImage(dentryId);
                }
            }
        }
    }
}
