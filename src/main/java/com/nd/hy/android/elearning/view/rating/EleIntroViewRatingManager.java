/*
 * Fills a rating area of an intro screen from two sources: changeRatingOuterView writes the
 * average, the count and the write button's visibility from an IntroViewRatingData, and
 * changeRatingListView rebuilds the rows of ratings. Both reuse views found once in the
 * constructor, so either can be called again, in any order, when new data arrives.
 */
package com.nd.hy.android.elearning.view.rating;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.model.rate.EleTrainingRatingListFromCloud;

import java.util.List;

/**
 * Fills the rating part of an intro: the summary, and the first ratings (at most maxItems).
 */
public class EleIntroViewRatingManager {

    private final Activity mActivity;
    private final int mMaxItems;
    private final TextView mTvScore;
    private final TextView mTvCount;
    private final View mBtnWrite;
    private final LinearLayout mLlList;

    /**
     * The four child views are looked up once here and held for every later call, so ratingView is
     * expected to contain all of them.
     */
    public EleIntroViewRatingManager(Activity activity, View ratingView, int maxItems) {
        mActivity = activity;
        mMaxItems = maxItems;
        mTvScore = (TextView) ratingView.findViewById(R.id.ele_tv_rating_score);
        mTvCount = (TextView) ratingView.findViewById(R.id.ele_tv_rating_count);
        mBtnWrite = ratingView.findViewById(R.id.ele_btn_rating_write);
        mLlList = (LinearLayout) ratingView.findViewById(R.id.ele_ll_rating_list);
    }

    public void changeRatingOuterView(IntroViewRatingData data) {
        mTvScore.setText(mActivity.getString(R.string.ele_rating_score, data.getAvgScore()));
        mTvCount.setText(mActivity.getString(R.string.ele_rating_count, data.getRatingCount()));
        // GONE rather than INVISIBLE, so the button takes no room when the user may not rate.
        mBtnWrite.setVisibility(data.isNeedShowWriteButton() ? View.VISIBLE : View.GONE);
    }

    public void changeRatingListView(List<EleTrainingRatingListFromCloud.RatingItem> items) {
        // Cleared first, so a second call replaces the rows instead of adding to them.
        mLlList.removeAllViews();
        // Stops at the smaller of the list size and mMaxItems, and makes no rows for a null list;
        // with 5 items and mMaxItems 3, rows for items 0, 1 and 2 are added.
        for (int i = 0; items != null && i < items.size() && i < mMaxItems; i++) {
            EleTrainingRatingListFromCloud.RatingItem item = items.get(i);
            TextView row = new TextView(mActivity);
            // Each row is a plain TextView whose format string takes score, user name and content,
            // in that order.
            row.setText(mActivity.getString(R.string.ele_rating_item, item.getScore(), item.getUserName(), item.getContent()));
            mLlList.addView(row);
        }
    }
}
