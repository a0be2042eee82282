/*
 * Shows a saved audio favorite and plays it on tap, downloading the file first when no local copy
 * exists. initData reads the Favorite from the launching intent, fills the top bar and duration,
 * and wires the voice area click. A tap either plays or stops the local file, or starts a
 * DownloadTransmiter thread. That thread's callbacks are moved onto the UI thread, where they
 * switch between the loading bar and the play icon, update progress, and play once the file lands.
 * AudioPlayerHelper reports start, stop and completion through the PlayListener methods, which
 * drive the play animation.
 */
package com.nd.module_collections.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.module_collections.R;
import com.nd.module_collections.sdk.bean.Favorite;
import com.nd.module_collections.sdk.util.LocalFileUtil;
import com.nd.module_collections.sdk.util.Transmit.DownloadTransmiter;
import com.nd.module_collections.ui.utils.AudioPlayerHelper;
import com.nd.module_collections.ui.utils.CommonUtils;
import com.nd.module_collections.ui.utils.ToastExceptionUtils;
import com.nd.module_collections.ui.widget.CollectionsDetailDialog;
import com.nd.module_collections.ui.widget.ListItem.ListItemBase;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.io.File;
import java.io.IOException;

public class CollectionsAudioDetailActivity extends CollectionsBaseDetailActivity
        implements AudioPlayerHelper.PlayListener {

    /**
     * Path of the local audio file, set only by isFileExist when the file is found, so it stays
     * null until then.
     */
    private String mPlayingPath;
    private AudioPlayerHelper mAudioPlayerHelper;
    private Favorite mFavorite;
    private FrameLayout mFlVoice;
    private ImageView mImgPlayingVoice;
    private ProgressBar mPbLoadingVoice;
    private TextView mTvVoiceTime;

    /**
     * Progress value at the last progress bar update, used to throttle updates; reset when a
     * download begins.
     */
    private long mLastUpdateProgressTransmitSize = 0;

    @Override
    protected void initView() {
        mFlVoice = (FrameLayout)findView(R.id.fl_collections_voice);
        mImgPlayingVoice = (ImageView)findView(R.id.img_playing_voice);
        mPbLoadingVoice = (ProgressBar)findView(R.id.pb_loading_voice);
        mTvVoiceTime = (TextView) findView(R.id.tv_voicetime);
    }

    @Override
    protected void initData() {

        // The extra must be present, since the lines below dereference mFavorite, and initView
        // must already have run, since the views used here are found there.
        mFavorite = getIntent().getParcelableExtra(ListItemBase.EXTRA_FAVORITE);

        setTopbarContent(mFavorite.icon, mFavorite.title, mFavorite.create_time);
        mTvVoiceTime.setText(CommonUtils.getDuration(mFavorite.content.dura));
        mAudioPlayerHelper = new AudioPlayerHelper();
        mAudioPlayerHelper.setPlayListener(this);
        mFlVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFileExist also sets mPlayingPath, so it must run before play or stopPlay here.
                if (isFileExist()){       //判断本地文件是否存在

                    if(!AudioPlayerHelper.isPlaying(mPlayingPath)){
                        mAudioPlayerHelper.play(CollectionsAudioDetailActivity.this, mPlayingPath);
                    }else{
                        AudioPlayerHelper.stopPlay(mPlayingPath);
                    }
                }else{  //否则开启下载线程
                    // A visible loading bar means a download is already running, so a second tap
                    // does not start another.
                    if (mPbLoadingVoice.isShown()) {
                        return;
                    }
                    if (!CommonUtils.isNetworkAvaiable()) {
                        Toast.makeText(CollectionsAudioDetailActivity.this, R.string.collections_network_unavailable, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DownloadTransmiter thread = new DownloadTransmiter(CollectionsAudioDetailActivity.this, mFavorite, new IDataProcessListener() {
                        @Override
                        public void onNotifyProgress(String remoteUrl, String localFilePath, boolean isDownFile, long progress, long total) {
                            runOnUiThread(() -> {
                                long distance = progress - mLastUpdateProgressTransmitSize ;
                                // Updates come in steps of at least one fortieth of the total,
                                // using integer division. Example: total 10000 gives a step of
                                // 250, so progress 200 after 0 is skipped and 260 updates. With a
                                // total below 40 the step is 0, and every callback passes.
                                if (distance >= total/40)
                                {
                                    mLastUpdateProgressTransmitSize = progress;
                                    // Example: progress 2500 of total 10000 shows 25; an unknown total (0) shows 0.
                                    int percent = total > 0 ? (int) (100 * progress / total) : 0;
                                    mPbLoadingVoice.setProgress(percent);
                                }
                            });
                        }

                        @Override
                        public void onNotifyPostFail(String remoteUrl, String localFilePath, boolean isDownFile, Exception e) {
                            runOnUiThread(() -> {
                                mPbLoadingVoice.setVisibility(View.GONE);
                                mImgPlayingVoice.setVisibility(View.VISIBLE);
                                ToastExceptionUtils.toastException(CollectionsAudioDetailActivity.this, e);
                            });
                        }

                        @Override
                        public void onNotifyBeginExecute(String remoteUrl, String localFilePath, boolean isDownFile) {
                            runOnUiThread(() -> {
                                // Hides the play icon while the bar shows, and resets the throttle
                                // baseline so each download counts from 0.
                                mPbLoadingVoice.setVisibility(View.VISIBLE);
                                mImgPlayingVoice.setVisibility(View.GONE);
                                mLastUpdateProgressTransmitSize = 0;
                            });
                        }

                        @Override
                        public void onNotifyPostExecute(String remoteUrl, String localFilePath, boolean isDownFile, Object result) {
                            runOnUiThread(() -> {
                                mPbLoadingVoice.setVisibility(View.GONE);
                                mImgPlayingVoice.setVisibility(View.VISIBLE);
                                // Checks again, which also points mPlayingPath at the downloaded
                                // file before it is played.
                                if(isFileExist()){
                                    mAudioPlayerHelper.play(CollectionsAudioDetailActivity.this, mPlayingPath);
                                }
                            });
                        }
                    });

                    // Failures reported by the transmitter itself restore the same idle view as a
                    // failed transfer.
                    thread.setTransmitListener(new DownloadTransmiter.TransmitListener() {
                        @Override
                        public void onTransmitFailed(Favorite fav, Exception e) {
                            runOnUiThread(() -> {
                                mPbLoadingVoice.setVisibility(View.GONE);
                                mImgPlayingVoice.setVisibility(View.VISIBLE);
                                ToastExceptionUtils.toastException(CollectionsAudioDetailActivity.this, e);
                            });
                        }
                    });
                    thread.start();
                }
            }
        });


    }

    /**
     * Returns true only when LocalFileUtil yields a path that exists on disk; an IOException is
     * printed and treated as a missing file.
     */
    private boolean isFileExist(){
        File f = null;
        try {
            f =new LocalFileUtil(this).getPath(mFavorite);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(null != f && f.exists()) {
            mPlayingPath = f.getPath();
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.collections_activity_audio_detail;
    }

    /**
     * The play resource must be an AnimationDrawable, or the cast below fails.
     */
    public void startPlayAnim(){
        mImgPlayingVoice.setImageResource(R.drawable.collections_audio_play);
        AnimationDrawable drawable = (AnimationDrawable)mImgPlayingVoice.getDrawable();
        drawable.start();
    }

    /**
     * With pause true the animation stops on its current frame; with pause false the static voice
     * icon is also restored. A drawable that is not an AnimationDrawable is left as it is.
     */
    public void stopPlayAnim(boolean pause){
        Drawable drawable = mImgPlayingVoice.getDrawable();
        if(drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).stop();
        }
        if(!pause){
            mImgPlayingVoice.setImageResource(R.mipmap.collections_icon_voice);
        }
    }

    @Override
    protected void optionMenuMore() {
        super.optionMenuMore();
        final CollectionsDetailDialog dialog = new CollectionsDetailDialog(this, R.style.CollectionsCustomDialog, CollectionsDetailDialog.TYPE_AUDIO);
        dialog.show();
        dialog.setOnItemClickLintener(new CollectionsDetailDialog.ItemClickLintener() {
            @Override
            public void open() {

            }

            @Override
            public void copy() {

            }

            @Override
            public void refresh() {

            }

            // Stops playback and resets the icon before handing the favorite to the presenter; a
            // null favorite only shows a tip.
            @Override
            public void forward() {
                dialog.dismiss();
                AudioPlayerHelper.stopPlay(mPlayingPath);
                stopPlayAnim(false);
                if (null == mFavorite) {
                    Toast.makeText(CollectionsAudioDetailActivity.this, R.string.collections_tips_null, Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.forward(CollectionsAudioDetailActivity.this, mFavorite);
                }
            }

            // Same order as forward: playback stops and the icon resets before the presenter
            // deletes the favorite.
            @Override
            public void delete() {
                dialog.dismiss();
                AudioPlayerHelper.stopPlay(mPlayingPath);
                stopPlayAnim(false);
                if (null == mFavorite) {
                    Toast.makeText(CollectionsAudioDetailActivity.this, R.string.collections_tips_null, Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.delete(mFavorite);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class tears down; mPlayingPath may still be null if
        // no local file was ever found.
        AudioPlayerHelper.stopPlay(mPlayingPath);
        super.onDestroy();
    }

    @Override
    public void onStartPlay() {
        startPlayAnim();
    }

    @Override
    public void onStopPlay() {
        // Stop and completion both restore the static icon, because stopPlayAnim gets pause false.
        stopPlayAnim(false);
    }

    @Override
    public void onCompletePlay() {
        stopPlayAnim(false);
    }
}
