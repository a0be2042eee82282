package com.nd.hy.android.elearning.data.depend;

import com.nd.hy.android.elearning.data.service.CourseService;

/**
 * The e-learning platform: the project whose courses the screens show, set by the module that
 * opens them, and its services.
 */
public enum ElearningDataModule {
    PLATFORM;

    private final CourseService mCourseService = new CourseService();
    private volatile String mProjectId;

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public CourseService getCourseService() {
        return mCourseService;
    }
}
