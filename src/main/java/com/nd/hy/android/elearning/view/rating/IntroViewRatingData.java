package com.nd.hy.android.elearning.view.rating;

import com.nd.hy.android.elearning.data.model.ElePublicCourseInfo;
import com.nd.hy.android.elearning.data.model.ProjectCourseInfo;

/**
 * The rating summary of a course's intro: average score, number of ratings, and whether the user
 * may write one.
 */
public class IntroViewRatingData {
    private final float mAvgScore;
    private final int mRatingCount;
    private boolean mNeedShowWriteButton;

    private IntroViewRatingData(float avgScore, int ratingCount, boolean needShowWriteButton) {
        mAvgScore = avgScore;
        mRatingCount = ratingCount;
        mNeedShowWriteButton = needShowWriteButton;
    }

    public static IntroViewRatingData convertFromCourseInfo(ProjectCourseInfo info) {
        return new IntroViewRatingData(info.getAvgScore(), info.getRatingCount(), true);
    }

    /** Only a user who has enrolled in a public course may rate it. */
    public static IntroViewRatingData convertFromPublicCourseInfo(ElePublicCourseInfo info) {
        return new IntroViewRatingData(info.getAvgScore(), info.getRatingCount(), info.isEnrolled());
    }

    public float getAvgScore() {
        return mAvgScore;
    }

    public int getRatingCount() {
        return mRatingCount;
    }

    public boolean isNeedShowWriteButton() {
        return mNeedShowWriteButton;
    }

    public void setNeedShowWriteButton(boolean needShowWriteButton) {
        mNeedShowWriteButton = needShowWriteButton;
    }
}
