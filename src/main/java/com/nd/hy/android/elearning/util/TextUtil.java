package com.nd.hy.android.elearning.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;

public final class TextUtil {

    private TextUtil() {
    }

    /** "3 videos · 2 documents · 1 exercise" from the counts of each resource type. */
    public static String buildCourseLearnContent(Context context, int videoCount, int docCount, int exerciseCount) {
        return context.getString(R.string.ele_course_learn_content, videoCount, docCount, exerciseCount);
    }

    /** The text, or "no data" when it is empty. */
    public static void setTextView(Context context, TextView textView, String text) {
        textView.setText(TextUtils.isEmpty(text) ? context.getString(R.string.ele_empty_data) : text);
    }
}
