package com.nd.hy.android.platform.course.view.model;

/**
 * A resource of a course, named by its id.
 */
public class PlatformResource {
    private String resourceId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
