package com.nd.hy.android.elearning.data.model;

import java.util.List;

/**
 * A course as the signed-in user sees it: its resources by type, pass condition, description,
 * ratings, and the resource where the user's study goes on (none before it starts).
 */
public class ProjectCourseInfo {
    private String itemId;
    private String description;
    private PassCondition passCondition;
    private List<ResourcesItem> resources;
    private LastLearnResource lastLearnResource;
    private int ratingCount;
    private float avgScore;

    public static class PassCondition {
        private String description;

        public String getDescription() {
            return description;
        }
    }

    public static class LastLearnResource {
        private long id;

        public long getId() {
            return id;
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getDescription() {
        return description;
    }

    public PassCondition getPassCondition() {
        return passCondition;
    }

    public List<ResourcesItem> getResources() {
        return resources;
    }

    public LastLearnResource getLastLearnResource() {
        return lastLearnResource;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public float getAvgScore() {
        return avgScore;
    }
}
