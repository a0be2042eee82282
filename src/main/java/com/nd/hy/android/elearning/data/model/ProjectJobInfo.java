package com.nd.hy.android.elearning.data.model;

import java.io.Serializable;

/**
 * The job a course was opened from, and the user's current job.
 */
public class ProjectJobInfo implements Serializable {
    private int itemId;
    private CurrentJob currentJob;

    public static class CurrentJob implements Serializable {
        private String itemId;

        public String getItemId() {
            return itemId;
        }
    }

    public int getItemId() {
        return itemId;
    }

    public CurrentJob getCurrentJob() {
        return currentJob;
    }
}
