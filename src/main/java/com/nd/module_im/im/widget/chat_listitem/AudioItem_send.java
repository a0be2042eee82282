/*
 * Shows a sent voice message as a themed, inflated layout with a speaker icon and a duration
 * label. startPlay replaces the icon with the sender play drawable and animates it; stopPlay halts
 * any running animation and restores the idle icon.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.sdp.android.common.res.StyleUtils;

/**
 *  发送音频的ITEM
 *
 */
public class AudioItem_send extends LinearLayout {

    private TextView mDuration_send;
    private ImageView mAudio_send;

    public AudioItem_send(Context context) {
        super(context);
        // The layout is inflated with the module theme directly into this item, so the lookups
        // below resolve against its children.
        StyleUtils.getThemeInflater(context, R.style.im_chat_IMModuleTheme)
                .inflate(R.layout.im_chat_list_item_audio_send, AudioItem_send.this);
        mAudio_send = (ImageView) AudioItem_send.this.findViewById(R.id.iv_voice_send);
        mDuration_send = (TextView) AudioItem_send.this.findViewById(R.id.tvMyDuration);
        mAudio_send.setImageResource(R.drawable.im_chat_chatinterface_icon_sound_right_three);
        mDuration_send.setTextColor(context.getResources().getColor(R.color.im_chat_chatto_duration_color));
    }

    //时间
    public void setmDuration_send(String mDuration_send) {
        this.mDuration_send.setText(mDuration_send);
    }

    public void startPlay() {
        mAudio_send.setImageResource(R.drawable.im_chat_audio_record_sender_play);
        // This cast only holds if the sender play resource is an animation drawable; otherwise a
        // ClassCastException is thrown.
        AnimationDrawable buttonLeftVoiceAnimation = (AnimationDrawable) mAudio_send.getDrawable();
        buttonLeftVoiceAnimation.start();
    }

    public void stopPlay() {
        Drawable rawDrawable = mAudio_send.getDrawable();
        // Guarding with instanceof means stopping when nothing plays simply restores the idle
        // right-facing icon.
        if (rawDrawable instanceof AnimationDrawable) {
            AnimationDrawable buttonLeftVoiceAnimation = (AnimationDrawable) rawDrawable;
            buttonLeftVoiceAnimation.stop();
        }
        mAudio_send.setImageResource(R.drawable.im_chat_chatinterface_icon_sound_right_three);
    }



}
