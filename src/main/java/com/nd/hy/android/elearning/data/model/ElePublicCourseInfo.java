package com.nd.hy.android.elearning.data.model;

/**
 * A public course, with whether the signed-in user has enrolled in it.
 */
public class ElePublicCourseInfo extends ProjectCourseInfo {
    private boolean enrolled;

    public boolean isEnrolled() {
        return enrolled;
    }
}
