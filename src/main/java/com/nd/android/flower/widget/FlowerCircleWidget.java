package com.nd.android.flower.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nd.android.flower.activity.FlowerSendActivity;
import com.nd.android.flower.service.FlowerSendStatusManager;
import com.nd.android.flower.service.FlowerService;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * A flower in a circle with the number of flowers a user received, from the flower service.
 */
public class FlowerCircleWidget extends TextView implements FlowerSendStatusManager.OnFlowerSendStatusListener {

    private long mUid;

    public FlowerCircleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the user's received count (only the flower when showCount is false); with
     * refreshOnSend, reads it again after each flower sent to him from this app.
     */
    public void initData(long uid, boolean showCount, boolean refreshOnSend) {
        mUid = uid;
        if (refreshOnSend) {
            FlowerSendStatusManager.getInstance().addListener(this);
        }
        if (showCount) {
            load();
        }
    }

    private void load() {
        FlowerService.getFlowerReceived(mUid, new FlowerService.OnFlowerResultListener() {
            @Override
            public void onResult(int iFlowerCount, DaoException e) {
                if (iFlowerCount >= 0) {
                    setText(String.valueOf(iFlowerCount));
                }
            }
        });
    }

    @Override
    public void onResult(int type, long uid, String content) {
        if (type != FlowerSendActivity.FLOWER_SEND_ERR && uid == mUid) {
            load();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlowerSendStatusManager.getInstance().removeListener(this);
    }
}
