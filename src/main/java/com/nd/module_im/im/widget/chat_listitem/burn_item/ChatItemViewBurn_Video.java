/*
 * Wraps a video chat item in a burn-after-reading layout. The constructor builds the inner video
 * view and picks a send or receive strategy from isSelf, which sets icons, backgrounds and the
 * layout params of the burn icon and countdown views added into the content container. setData
 * passes the message to both the inner view and the presenter, and the presenter drives the tip,
 * icon and countdown back through the VideoBurnPresenter.View methods. The content click that
 * opens the full-screen viewer is installed only by setPhotoViewExtraDownloader. VideoExternalView
 * receives the local message id in a bundle, closes the viewer when that message is recalled or
 * playback completes, and on finish returns the id as the activity result.
 */
package com.nd.module_im.im.widget.chat_listitem.burn_item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.sdp.common.photoviewpager.Callback;
import com.nd.android.sdp.common.photoviewpager.PhotoViewOptions;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.ability.IExternalView;
import com.nd.android.sdp.common.photoviewpager.callback.OnFinishListener;
import com.nd.android.sdp.common.photoviewpager.callback.OnPlayEvent;
import com.nd.android.sdp.common.photoviewpager.pojo.Info;
import com.nd.module_im.R;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.module_im.im.widget.chat_listitem.ChatItemView_Video;
import com.nd.module_im.im.widget.chat_listitem.PhotoViewDownloadable;
import com.nd.module_im.im.widget.chat_listitem.burn_item.presenter.VideoBurnPresenter;
import com.nd.module_im.im.widget.chat_listitem.burn_item.strategy.IVideoBurnStrategy;
import com.nd.module_im.im.widget.chat_listitem.burn_item.strategy.VideoBurnReceiveStrategy;
import com.nd.module_im.im.widget.chat_listitem.burn_item.strategy.VideoBurnSendStrategy;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatItemHeadLongClick;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatListItem;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.ArrayList;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatItemViewBurn_Video extends RelativeLayout implements Callback, ChatItemView_Video.BurnItemDownloadCallback,
        PhotoViewDownloadable, VideoBurnPresenter.View, IChatListItem {
    /**
     * The viewer is started with this request code, and VideoExternalView.onFinish sets RESULT_OK
     * with the local message id under "localMsgId", so a result handler matching this code learns
     * which burn video was opened.
     */
    public static final int SHOW_VIDEO_REQUEST_CODE = 22;
    private ChatItemView_Video mVideoView;
    private VideoBurnPresenter mPresenter;
    /**
     * Chosen once in the constructor: the send strategy for own messages, the receive strategy
     * otherwise; its icons, backgrounds and layout params are applied there, while setData only
     * reuses it for the size and duration views.
     */
    private final IVideoBurnStrategy mStrategy;
    private IBurnTipViewCreator mCreator;

    public ChatItemViewBurn_Video(Context context, boolean isSelf) {
        super(context);
        mVideoView = new ChatItemView_Video(context, isSelf);
        mVideoView.setBurnItemCallback(this);
        mVideoView.getCurrentLoadingView().setLoadingImage(R.drawable.chat_dialog_video_button_other_loading01_burn, R.drawable.chat_dialog_video_button_other_loading03_burn, R.drawable.chat_dialog_video_button_other_loading02_burn);
        mPresenter = new VideoBurnPresenter(this);
        addView(mVideoView);


        mStrategy = isSelf ? new VideoBurnSendStrategy() : new VideoBurnReceiveStrategy();
        mStrategy.setUnReadBackground(mVideoView.getThumbView(), mVideoView.getContentLn());
        mVideoView.getCurrentFailedView().setImageResource(mStrategy.getUnReadFailIcon());
        mVideoView.getCurrentPlayView().setImageResource(mStrategy.getUnReadPlayIcon());
        mVideoView.getCurrentCancelView().setImageResource(R.drawable.chat_video_burn_close_selector);

        // The burn tip text is shown only on received messages.
        mVideoView.setBurnTipTextVisib(!isSelf);

        mCreator = new BurnTipViewCreator(context);
        // Both params are built from the content view's id, so the strategy positions the icon and
        // countdown relative to that view inside the content container they are added to below.
        mCreator.getBurnIconView().setLayoutParams(mStrategy.getIconParams(context, mVideoView.getContentView().getId()));
        mCreator.getBurnCountDownView().setLayoutParams(mStrategy.getTimeTextViewParams(context, mVideoView.getContentView().getId()));

        addViewInContentLn(mCreator.getBurnIconView());
        addViewInContentLn(mCreator.getBurnCountDownView());


    }

    @Override
    public void setData(@NonNull ISDPMessage message) {
        mVideoView.setData(message);
        mPresenter.setData(message);
        // Runs after the inner view's setData, so the strategy's choice for the size and duration
        // views is the last one applied for this message.
        mStrategy.setSizeViewVisibility(mVideoView.getCurrentSizeView(), mVideoView.getCurrentDurationView());
    }

    @Override
    public ISDPMessage getData() {
        return mVideoView.getData();
    }

    @Override
    public View getView() {
        // Returns the inner video view's view, not this wrapper layout.
        return mVideoView.getView();
    }

    @Override
    public void setLongClickListener(View.OnLongClickListener listener) {
        mVideoView.setLongClickListener(listener);
    }

    @Override
    public void setChatItemHeadLongClick(IChatItemHeadLongClick iChatItemHeadLongClick) {
        mVideoView.setChatItemHeadLongClick(iChatItemHeadLongClick);
    }

    @Override
    public void destroy() {
        mVideoView.destroy();
    }

    /**
     * Adds into the inner view's content container, not into this RelativeLayout, so the views lie
     * in the same container as the thumbnail.
     */
    public void addViewInContentLn(View view) {
        mVideoView.getContentLn().addView(view);
    }

    @Override
    public void showMessage() {
        // Called by the presenter; switches the tip to the replay text.
        mVideoView.setBurnTipText(R.string.im_chat_burn_video_replay);
    }

    @Override
    public boolean isDownloading() {
        // Download state is read from the loading view's visibility; there is no separate flag.
        return mVideoView.getCurrentLoadingView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPhotoViewExtraDownloader(final PhotoViewExtraDownloader mPhotoViewExtraDownloader) {
        mVideoView.setPhotoViewExtraDownloader(mPhotoViewExtraDownloader);
        // The listener captures the downloader passed in; calling this again replaces the listener
        // with one using the new downloader.
        mVideoView.getContentLn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip and burn stop are handled before the viewer opens, using the message
                // currently bound to the inner view.
                mPresenter.showTip();
                mPresenter.stopBurn(getData());
                Bundle bundle = new Bundle();
                // The key must match what VideoExternalView.getView reads, because that id is how
                // recall events are matched to this message.
                bundle.putString("localMsgId", getData().getLocalMsgID());
                PhotoViewOptions photoViewOptions = new PhotoViewOptions.Builder()
                        .imageView(mVideoView.getThumbView())
                        .callback(ChatItemViewBurn_Video.this)
                        .externalView(VideoExternalView.class)
                        .externalViewArg(bundle)
                        .requestCode(SHOW_VIDEO_REQUEST_CODE)
                        .extraDownloader(mPhotoViewExtraDownloader)
                        .build();

                Context context = view.getContext();
                // The view's context may be a theme wrapper, and the viewer is started from an
                // Activity, so it is unwrapped first.
                Activity activity = StyleUtils.contextThemeWrapperToActivity(context);

                // The list holds a single entry, so the pager shows only this message's thumbnail
                // and full video.
                ArrayList<Info> picInfos = new ArrayList<>();
                picInfos.add(mVideoView.getThumbAndFullInfo());
                PhotoViewPagerManager.startView(activity, picInfos, photoViewOptions);
            }
        });
    }

    @Override
    public ImageView getPreviewView(String key) {
        // The key is ignored; the thumbnail view is the preview for any key.
        return mVideoView.getThumbView();
    }

    @Override
    public void noDownloading() {
        // Callback from the inner video view when no download is running; only the tip is shown.
        mPresenter.showTip();
    }

    @Override
    public void setCountDownViewVisib(boolean viewVisib) {
        mCreator.getBurnCountDownView().setVisibility(viewVisib ? VISIBLE : GONE);
    }

    @Override
    public void setBurnIconVisib(boolean iconVisib) {
        mCreator.getBurnIconView().setVisibility(iconVisib ? VISIBLE : GONE);
    }

    @Override
    public void setCountDown(int countDown) {
        // The countdown is shown as the bare number the presenter passes.
        mCreator.getBurnCountDownView().setText(String.valueOf(countDown));
    }

    /**
     * Extra view placed in the viewer; the view it returns is an empty TextView, and its job is to
     * hook viewer events for one message.
     */
    public static class VideoExternalView implements IExternalView, OnFinishListener {
        private PhotoViewPagerFragment mPhotoViewPagerFragment;
        private String mLocalMsgId;
        private Subscription mRecallSubscription;

        @NonNull
        @Override
        public View getView(Context context, PhotoViewPagerFragment photoViewPagerFragment, Bundle bundle) {
            // Kept for the recall and completion handlers and for onFinish, which all act on this
            // fragment.
            mPhotoViewPagerFragment = photoViewPagerFragment;
            photoViewPagerFragment.setOnFinishListener(this);
            mLocalMsgId = bundle.getString("localMsgId");
            initEvent();
            return new TextView(context);
        }

        private void initEvent() {
            // Recall events are subscribed on io and observed on the main thread, so exit() runs
            // on the UI thread. The viewer closes only when this message is recalled. onFinish ends
            // the subscription.
            mRecallSubscription = MessageDispatcher.instance.getMsgRecalled()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<ISDPMessage>() {
                        @Override
                        public void call(ISDPMessage isdpMessage) {
                            if(mLocalMsgId.equals(isdpMessage.getLocalMsgID())){

                                mPhotoViewPagerFragment.exit();
                            }
                        }
                    });

            // The viewer also closes when playback completes, so each open plays the video at most
            // once.
            mPhotoViewPagerFragment.setOnVideoEvent(new OnPlayEvent() {
                @Override
                public void onComplete() {
                    mPhotoViewPagerFragment.exit();
                }
            });
        }

        @Override
        public void onFinish() {
            // Depends on getView having run first, since that is where the subscription and the
            // local id are set.
            mRecallSubscription.unsubscribe();
            Intent intent = new Intent();
            intent.putExtra("localMsgId", mLocalMsgId);
            // The result carries the same id that was put in the bundle, under the same
            // "localMsgId" key.
            mPhotoViewPagerFragment.getActivity().setResult(Activity.RESULT_OK, intent);
        }


    }
}
