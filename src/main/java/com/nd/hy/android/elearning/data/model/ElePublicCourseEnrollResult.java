/*
 * The enrol request's answer: the enrolment status, kept as text.
 */
package com.nd.hy.android.elearning.data.model;

public class ElePublicCourseEnrollResult {
    private String enrollStatus;

    public String getEnrollStatus() {
        return enrollStatus;
    }
}
