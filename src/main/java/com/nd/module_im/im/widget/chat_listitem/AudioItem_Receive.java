/*
 * Shows a received voice message as a themed, inflated layout with a speaker icon and a duration
 * label. startPlay swaps in the play drawable and starts it as an animation; stopPlay stops any
 * running animation and puts back the idle icon.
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
 * 接收音频的ITEM
 *
 */
public class AudioItem_Receive extends LinearLayout {

    private TextView mDuration_receive;
    private ImageView mAudio_receive;

    public AudioItem_Receive(Context context) {
        super(context);
        // Inflating with the module theme into this view makes the layout's views children of the
        // item, so the findViewById calls below find them.
        StyleUtils.getThemeInflater(context, R.style.im_chat_IMModuleTheme)
                .inflate(R.layout.im_chat_list_item_audio_receive, AudioItem_Receive.this);
        mAudio_receive = (ImageView) AudioItem_Receive.this.findViewById(R.id.iv_voice_receive);
        mDuration_receive = (TextView) AudioItem_Receive.this.findViewById(R.id.tvHeDuration);
        mAudio_receive.setImageResource(R.drawable.im_chat_chatinterface_icon_sound_lift_three);
        mDuration_receive.setTextColor(context.getResources().getColor(R.color.
                im_chat_chatfrom_duration_color));

    }

    //时间
    public void setmDuration_receive(String mDuration_receive) {
        this.mDuration_receive.setText(mDuration_receive);
    }

    public void startPlay() {
        mAudio_receive.setImageResource(R.drawable.im_chat_audio_record_receive_play);
        // The cast requires the play resource to be an animation drawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable buttonLeftVoiceAnimation = (AnimationDrawable) mAudio_receive.getDrawable();
        buttonLeftVoiceAnimation.start();
    }

    public void stopPlay() {
        Drawable rawDrawable = mAudio_receive.getDrawable();
        // The instanceof check lets stopPlay run before startPlay or twice in a row; it then only
        // resets the idle icon.
        if (rawDrawable instanceof AnimationDrawable) {
            AnimationDrawable buttonLeftVoiceAnimation = (AnimationDrawable) rawDrawable;
            buttonLeftVoiceAnimation.stop();
        }
        mAudio_receive.setImageResource(R.drawable.im_chat_chatinterface_icon_sound_lift_three);
    }

}
