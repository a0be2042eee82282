package com.nd.hy.android.elearning.data.model;

import java.io.Serializable;

/**
 * The training a course was opened from, with the user's enrolment state in it.
 */
public class TrainInfo implements Serializable {
    private int enrollStatus;

    public int getEnrollStatus() {
        return enrollStatus;
    }
}
