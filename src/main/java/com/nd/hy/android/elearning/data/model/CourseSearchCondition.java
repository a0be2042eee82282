/*
 * Holds the list of course search conditions, each with its choices.
 */
package com.nd.hy.android.elearning.data.model;

import java.util.List;

public class CourseSearchCondition {
    private List<CourseSearchConditionItem> items;

    public List<CourseSearchConditionItem> getItems() {
        return items;
    }
}
