package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A course as the course platform's study screen takes it; exData carries what the opener adds
 * (jump_from, train_info, job_info).
 */
public class PlatformCourseInfo implements Serializable {
    private String courseId;
    private String title;
    private final HashMap<String, Object> exData = new HashMap<>();

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, Object> getExData() {
        return exData;
    }
}
