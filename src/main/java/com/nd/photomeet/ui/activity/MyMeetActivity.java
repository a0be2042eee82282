/*
 * Shows the current user's portrait, how many people like them and a row of at most
 * MyMeetPresenter.MORE_ITEM_SHOW mutual-like portraits, and opens WeMeetActivity on those users.
 * onCreate attaches the injected MyMeetPresenter and asks it for both figures; the presenter
 * answers through the MyMeetView callbacks, which toggle the two progress views and fill the texts
 * and the thumbnail row. Changing the portrait goes through a confirm dialog and
 * PhotoChooseActivity. The uploading indicator shown on return stays up until a local broadcast on
 * "upload_status_receive_action" arrives; that broadcast also reloads the portrait from the dentry
 * id saved in preferences.
 */
package com.nd.photomeet.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.photo.PhotoChooseActivity;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.base.HeadActivity;
import com.nd.photomeet.ui.customview.RoundRectImageView;
import com.nd.photomeet.ui.dialog.ChangePortraitDialog;
import com.nd.photomeet.ui.presenter.impl.MyMeetPresenter;
import com.nd.photomeet.ui.util.DimenUtil;
import com.nd.photomeet.ui.util.ImageLoaderUtil;
import com.nd.photomeet.ui.util.ImageUtil;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.photomeet.ui.view.impl.MyMeetView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 我的包遇：自己的照片、喜欢我的人数和相互喜欢的人
 */
public class MyMeetActivity extends HeadActivity implements MyMeetView, View.OnClickListener {

    @Inject
    MyMeetPresenter mPresenter;

    private long mUid;
    private RoundRectImageView mIvPortrait;
    private TextView mTvLoveMeCount;
    private TextView mTvMutualLoveCount;
    private View mPbLoveMe;
    private View mPbMutualLove;
    private LinearLayout mLlMutualLove;
    /**
     * The complete mutual-like list last delivered by the presenter; all of it goes to
     * WeMeetActivity, though only the first MORE_ITEM_SHOW users get thumbnails. It is final and
     * refilled in place.
     */
    private final ArrayList<UserInfo> mMutualLove = new ArrayList<>();
    /**
     * Total from showMutualLoveCount, passed on as WeMeetActivity's total; it is kept apart from
     * mMutualLove's size.
     */
    private int mMutualLoveCount;
    /**
     * Set once the presenter reports every mutual like as loaded; WeMeetActivity then requests no
     * further pages.
     */
    private boolean mIsAllMutualLoveLoaded;
    private BroadcastReceiver mUploadReceiver;

    public static void start(Context context) {
        Intent starter = new Intent(context, MyMeetActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomeet_activity_my_meet);
        setHeadTitle(R.string.photomeet_my_meet);
        mIvPortrait = (RoundRectImageView) findViewById(R.id.iv_my_meet_portrait);
        mTvLoveMeCount = (TextView) findViewById(R.id.tv_my_meet_love_me_count);
        mTvMutualLoveCount = (TextView) findViewById(R.id.tv_my_meet_mutual_love_count);
        mPbLoveMe = findViewById(R.id.pb_my_meet_love_me);
        mPbMutualLove = findViewById(R.id.pb_my_meet_mutual_love);
        mLlMutualLove = (LinearLayout) findViewById(R.id.ll_my_meet_mutual_love);
        mIvPortrait.setOnClickListener(this);
        findViewById(R.id.tv_my_meet_more).setOnClickListener(this);

        // The uid keys the preference entries read and written here and is sent with both
        // presenter requests.
        mUid = PhotoMeetComponent.getUserId();
        showPortrait();
        // Hides the uploading indicator shown in onActivityResult and reloads the portrait from
        // preferences; it is unregistered in onDestroy.
        mUploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideLoading();
                showPortrait();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mUploadReceiver,
                new IntentFilter("upload_status_receive_action"));

        // mPresenter must already be injected through setComponent at this point. It is attached
        // before the two requests so that their callbacks have a view to reach.
        mPresenter.onViewAttach(this);
        mPresenter.getAdmirersCount(mUid);
        mPresenter.getMutualLove(mUid);
    }

    private void showPortrait() {
        // The key is the uid plus a fixed suffix, e.g. uid 1001 reads "1001_login_user_dentry_id".
        // With no saved id, the current image is left as it is.
        String dentryId = PreferenceUtil.read(this, mUid + "_login_user_dentry_id", "");
        if (!TextUtils.isEmpty(dentryId)) {
            ImageUtil.loadImageByDentryId(this, mIvPortrait, dentryId, ImageLoaderUtil.MY_MEET_PORTRAIT_OPTIONS);
        }
    }

    @Override
    protected void setComponent(PhotoMeetCmp photoMeetCmp) {
        // Fills mPresenter through the activity component; the application component passed in is
        // not used here.
        getActivityComponent().inject(this);
    }

    @Override
    protected boolean isGuideViewShow() {
        return false;
    }

    @Override
    protected View getGuideView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // There are three click sources. The portrait opens the change-portrait dialog, and "more"
        // opens the pager at page 0. Each mutual-like thumbnail carries its Integer index as tag
        // (set in showMutualLove) and opens the pager at that index.
        if (v.getId() == R.id.iv_my_meet_portrait) {
            final ChangePortraitDialog dialog = new ChangePortraitDialog(this);
            dialog.setOnDialogClickListener(new ChangePortraitDialog.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // A result with REQUEST_CHOOSE_PHOTO is what onActivityResult below reacts to.
                    getActivityToStartActivityForResult().startActivityForResult(
                            new Intent(MyMeetActivity.this, PhotoChooseActivity.class), PhotoChooseActivity.REQUEST_CHOOSE_PHOTO);
                }
            });
            dialog.show();
            dialog.setTitle(getString(R.string.photomeet_change_portrait));
            dialog.setMessage(getString(R.string.photomeet_change_portrait_message));
        } else if (v.getId() == R.id.tv_my_meet_more) {
            openWeMeet(0);
        } else if (v.getTag() instanceof Integer) {
            openWeMeet((Integer) v.getTag());
        }
    }

    private void openWeMeet(int pPosition) {
        // With no users in mMutualLove, e.g. before loading or after emptyMutualLove, nothing
        // opens.
        if (!mMutualLove.isEmpty()) {
            WeMeetActivity.start(this, mMutualLove, mMutualLoveCount, pPosition, mIsAllMutualLoveLoaded);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful photo choice shows the indicator; a cancel leaves the screen
        // untouched.
        if (RESULT_OK == resultCode && PhotoChooseActivity.REQUEST_CHOOSE_PHOTO == requestCode) {
            showLoading(getString(R.string.photomeet_uploading_image));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadingLoveMeCount() {
        mPbLoveMe.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeLoadLoveMeCount() {
        mPbLoveMe.setVisibility(View.GONE);
    }

    @Override
    public void showLoveMeCount(int pCount) {
        mTvLoveMeCount.setText(getString(R.string.photomeet_love_me_count, pCount));
    }

    @Override
    public void emptyLoveMeCount() {
        // 无人喜欢时显示服务端下发的提示(多条以"-"相连)中的第一条
        String tips = PreferenceUtil.read(this, "nobody_likes_tip_content", "");
        // A saved "Tip A-Tip B" shows "Tip A"; an empty preference falls back to
        // photomeet_nobody_likes.
        mTvLoveMeCount.setText(TextUtils.isEmpty(tips) ? getString(R.string.photomeet_nobody_likes) : tips.split("-")[0]);
    }

    @Override
    public void errorLoadLoveMeCount(String pMessage) {
        mPbLoveMe.setVisibility(View.GONE);
        mTvLoveMeCount.setText(R.string.photomeet_load_fail);
        toast(pMessage);
    }

    @Override
    public void loadingMutualLove() {
        mPbMutualLove.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeLoadMutualLove() {
        mPbMutualLove.setVisibility(View.GONE);
    }

    @Override
    public void showMutualLoveCount(int pCount) {
        // Remembered for openWeMeet, which passes it as WeMeetActivity's total.
        mMutualLoveCount = pCount;
        mTvMutualLoveCount.setText(getString(R.string.photomeet_mutual_love_count, pCount));
    }

    @Override
    public void showMutualLove(List<UserInfo> pUserInfos) {
        // The list is replaced and the row is rebuilt from scratch, so repeated deliveries never
        // duplicate thumbnails.
        mMutualLove.clear();
        mMutualLove.addAll(pUserInfos);
        mLlMutualLove.removeAllViews();
        // Thumbnails are 56dp squares with an eighth of that as right margin, e.g. at density 2.0
        // the side is 112px and the margin 14px.
        int side = DimenUtil.dip2px(this, 56);
        for (int i = 0; i < pUserInfos.size() && i < MyMeetPresenter.MORE_ITEM_SHOW; i++) {
            RoundRectImageView portrait = new RoundRectImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.rightMargin = side / 8;
            portrait.setTag(i);
            portrait.setOnClickListener(this);
            mLlMutualLove.addView(portrait, lp);
            ImageUtil.loadImageByDentryId(this, portrait, pUserInfos.get(i).getmDentryId(), ImageLoaderUtil.CIRCLE_PORTRAIT_OPTIONS);
        }
    }

    @Override
    public void loadAllMutualLoveData() {
        mIsAllMutualLoveLoaded = true;
    }

    @Override
    public void saveNewData(String pIds) {
        // Stored under the uid-prefixed key, e.g. "1001_mutual_love_new_ids", with pIds written as
        // given.
        PreferenceUtil.write(this, mUid + "_mutual_love_new_ids", pIds);
    }

    @Override
    public void emptyMutualLove() {
        // Clearing the list also makes openWeMeet do nothing until new data arrives.
        mMutualLove.clear();
        mLlMutualLove.removeAllViews();
        mTvMutualLoveCount.setText(R.string.photomeet_no_mutual_love);
    }

    @Override
    public void errorLoadMutualLove(String pMessage) {
        // Only the spinner and text change here; mMutualLove and the thumbnails already shown are
        // kept.
        mPbMutualLove.setVisibility(View.GONE);
        mTvMutualLoveCount.setText(R.string.photomeet_load_fail);
        toast(pMessage);
    }

    @Override
    public void showInformExitDialog() {
        // Confirming the inform dialog closes it and finishes this activity.
        showInformDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInformDialog();
                finish();
            }
        });
    }

    @Override
    public void informEmpty() {
        mPbLoveMe.setVisibility(View.GONE);
        mPbMutualLove.setVisibility(View.GONE);
        mTvLoveMeCount.setText("");
        mTvMutualLoveCount.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate and detaches from the presenter, pairing the
        // attach in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadReceiver);
        mPresenter.onViewDetach();
    }
}
