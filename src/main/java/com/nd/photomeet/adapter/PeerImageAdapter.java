/*
 * Feeds the encounter pager one page per AnonymUser, inflating a card with the user's photo, an
 * inform image and unlike/like buttons, and sending every click back to the hosting
 * EncounterActivity. Only the page at the activity's current index starts a photo download,
 * through the activity's getAndDisplayImage. Each page view is tagged with the user's dentry id.
 * updateViewStatus disables the two buttons on such a view when called with true.
 */
package com.nd.photomeet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.photomeet.R;
import com.nd.photomeet.sdk.PhotoMeet;
import com.nd.photomeet.sdk.entity.AnonymUser;
import com.nd.photomeet.ui.activity.EncounterActivity;
import com.nd.photomeet.ui.customview.ExclusiveImageButton;
import com.nd.photomeet.ui.customview.RoundRectImageView;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description :邂逅图片Adapter </p>
 */
public class PeerImageAdapter extends PagerAdapter {

    /**
     * Must be an EncounterActivity: both constructors cast the given Context, so any other Context
     * throws ClassCastException.
     */
    private EncounterActivity mContext;
    private List<AnonymUser> mUsers;

    private static final int IMAGE_SIZE = 480;

    public PeerImageAdapter(Context context) {
        mContext = (EncounterActivity) context;
        mUsers = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list change what
     * the pager reads.
     */
    public PeerImageAdapter(Context context, List<AnonymUser> users) {
        mContext = (EncounterActivity) context;
        mUsers = users;
    }

    public void setData(List<AnonymUser> users) {
        this.mUsers = users;
    }

    public List<AnonymUser> getData(){
        return mUsers;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photomeet_main_item, null);
        RoundRectImageView peerIv = (RoundRectImageView) view.findViewById(R.id.photo_meet_figure_iv);
        // Only the page matching the activity's current index loads its photo; neighbour pages the
        // pager builds ahead are left without an image here.
        if (position == mContext.getCurrentIndex()) {

            // The URL is server + "/photos/" + dentry id + "?size=480", so dentry id abc gives
            // <server>/photos/abc?size=480.
            mContext.getAndDisplayImage(peerIv, PhotoMeet.instance.getServer() + "/photos/" + mUsers.get(position).getmDentryId() + "?size=" + IMAGE_SIZE,
                    HttpWrapper.HTTP_Method.GET);
            //标记本次请求的TAG
            peerIv.setTag(new Object());
        }
        ImageView informImageIv = (ImageView) view.findViewById(R.id.photo_meet_inform_image_iv);
        informImageIv.setOnClickListener(mContext);

        //不喜欢，喜欢按钮初始状态设置
        ExclusiveImageButton unlikeBtn = (ExclusiveImageButton) view.findViewById(R.id.photo_meet_unlike_btn);
        ExclusiveImageButton likeBtn = (ExclusiveImageButton) view.findViewById(R.id.photo_meet_like_btn);
        // A getLike value of exactly 1 disables both buttons, so the page opens with neither
        // clickable; any other value leaves them enabled.
        unlikeBtn.setEnabled(!(mUsers.get(position).getLike() == 1));
        likeBtn.setEnabled(!(mUsers.get(position).getLike() == 1));

        unlikeBtn.setOnClickListener(mContext);
        likeBtn.setOnClickListener(mContext);
        // The page carries the user's dentry id as its tag, while the image view's own tag holds
        // the separate request marker.
        view.setTag(mUsers.get(position).getmDentryId());
        container.addView(view);
        return view;
    }

    /**
     * Removes the same view instantiateItem added, since that view is the object passed back here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * 更新不喜欢、喜欢按钮状态
     *
     * @param isLike true让状态失效
     */
    public void updateViewStatus(View view, boolean isLike) {
        // A false argument does nothing, so this method never re-enables the buttons.
        if (isLike) {

            ExclusiveImageButton unlikeBtn = (ExclusiveImageButton) view.findViewById(R.id.photo_meet_unlike_btn);
            ExclusiveImageButton likeBtn = (ExclusiveImageButton) view.findViewById(R.id.photo_meet_like_btn);
            unlikeBtn.setEnabled(false);
            likeBtn.setEnabled(false);
        }
    }
}
