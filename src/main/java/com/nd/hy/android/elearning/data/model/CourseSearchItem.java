/*
 * One course from a search answer, filled field by field through the store's mapper.
 * convertPlatformCourse copies only its id and title into a new platform course model, for the
 * study screen.
 */
package com.nd.hy.android.elearning.data.model;

import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;

public class CourseSearchItem {
    private String courseId;
    private String title;
    private int userCount;

    public String getTitle() {
        return title;
    }

    public int getUserCount() {
        return userCount;
    }

    /** The course as the course platform's study screen takes it. */
    public PlatformCourseInfo convertPlatformCourse() {
        PlatformCourseInfo course = new PlatformCourseInfo();
        course.setCourseId(courseId);
        course.setTitle(title);
        return course;
    }
}
