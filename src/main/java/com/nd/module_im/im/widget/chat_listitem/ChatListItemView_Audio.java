/*
 * Shows a voice message as its length in seconds; a tap streams it from the content service, and a
 * second tap stops it. mPlayer is the only play state: non-null means playing, and stop() is the
 * single place that releases the player and resets both bubbles' play animations. stop() runs when
 * a row is bound to a new message, when playback ends, and when it fails, so a reused row never
 * keeps the previous message's sound.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.smartcan.content.CsManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.sdk.im.file.ISDPFile;

/**
 * A voice message (audio/xml, &lt;audio src="dentry id" dura="seconds" .../&gt;): its length in the
 * bubble; a tap plays it from the content service, a second tap stops it.
 */
public class ChatListItemView_Audio extends ChatListItemView {

    /**
     * Captures the quoted value of the first src attribute; \b keeps names that merely end in
     * "src" from matching.
     */
    private static final Pattern SRC = Pattern.compile("\\bsrc=\"([^\"]*)\"");
    /**
     * Matches only a digit-only dura value; any other form leaves the duration text empty.
     */
    private static final Pattern DURA = Pattern.compile("\\bdura=\"(\\d+)\"");

    private final AudioItem_send mAudioSend;
    private final AudioItem_Receive mAudioReceive;
    /**
     * Non-null only while a sound is playing; the click listener toggles on this.
     */
    private MediaPlayer mPlayer;

    public ChatListItemView_Audio(Context context) {
        super(context);
        mAudioSend = new AudioItem_send(context);
        mAudioReceive = new AudioItem_Receive(context);
        mLSend.addView(mAudioSend);
        mLReceive.addView(mAudioReceive);
        // A single listener serves both bubbles; only the bubble of the message's side is visible.
        OnClickListener play = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    stop();
                } else {
                    play();
                }
            }
        };
        mLSend.setOnClickListener(play);
        mLReceive.setOnClickListener(play);
    }

    @Override
    void makeContent() {
        // Stops any playback from the message this row showed before.
        stop();
        Matcher dura = DURA.matcher(String.valueOf(mMessage.getRawMessage()));
        // For example, dura="12" shows as 12" (seconds followed by a quote mark); with no dura
        // attribute the text is "".
        String text = dura.find() ? dura.group(1) + "\"" : "";
        mAudioSend.setmDuration_send(text);
        mAudioReceive.setmDuration_receive(text);
    }

    private void play() {
        Matcher src = SRC.matcher(String.valueOf(mMessage.getRawMessage()));
        // A body without a src attribute has nothing to play, and the tap does nothing.
        if (!src.find()) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            // The captured src value is passed to CsManager to get the content service's download
            // URL.
            mPlayer.setDataSource(CsManager.getDownCsUrlByRangeDen(src.group(1)));
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the finished player and resets the animation, so the next tap plays
                    // the sound again from the start.
                    stop();
                }
            });
            // prepare() blocks until the stream is ready, so start() runs only on a prepared
            // player.
            mPlayer.prepare();
            mPlayer.start();
            // Animates only the bubble on the message's side.
            if (mIsFromSelf) {
                mAudioSend.startPlay();
            } else {
                mAudioReceive.startPlay();
            }
        } catch (IOException e) {
            // Releases the half-set-up player so mPlayer returns to null, then shows the
            // download-failure toast.
            stop();
            ToastUtils.display(getContext(), R.string.im_chat_file_down_fail);
        }
    }

    /**
     * Can be called when nothing is playing; both bubbles are reset because either one may have
     * been animating.
     */
    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mAudioSend.stopPlay();
        mAudioReceive.stopPlay();
    }

    /** The voice is played from the content service, not kept as a file of the message. */
    @Override
    ISDPFile getSDPFile() {
        return null;
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        // Also set on both bubbles, because they handle taps and so take the long press before the
        // row does.
        mLSend.setOnLongClickListener(listener);
        mLReceive.setOnLongClickListener(listener);
        setOnLongClickListener(listener);
    }
}
