package com.nd.hy.android.elearning.data.model;

import java.util.List;

/**
 * A page of the search: count is the number of all matching courses.
 */
public class CourseSearchList {
    private Integer count;
    private List<CourseSearchItem> items;

    public Integer getCount() {
        return count;
    }

    public List<CourseSearchItem> getItems() {
        return items;
    }
}
