package com.nd.hy.android.elearning.view.course;

import android.app.Activity;

import com.nd.hy.android.platform.course.view.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;

import java.util.ArrayList;

/**
 * Opens a course's study screen with the e-learning tabs.
 */
public final class CourseStudyLauncher {

    private CourseStudyLauncher() {
    }

    /**
     * A public course of the target (the project): jumpFrom (1: from the public courses) goes to the
     * course's exData as "jump_from"; the study screen's tab is the course intro.
     */
    public static void goFromPublicCourse(Activity activity, String targetId, String targetType,
            PlatformCourseInfo course, int jumpFrom) {
        course.getExData().put("jump_from", jumpFrom);
        ArrayList<StudyTabItem> tabs = new ArrayList<>();
        tabs.add(CourseInfoFragment.createTabItem(course, targetId));
        CourseStudyActivity.start(activity, course, tabs);
    }
}
