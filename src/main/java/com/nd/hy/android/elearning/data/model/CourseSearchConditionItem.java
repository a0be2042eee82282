package com.nd.hy.android.elearning.data.model;

import java.util.List;

/**
 * A search condition (its code is the filter's key) with its choices; selectPos is the chosen one.
 */
public class CourseSearchConditionItem {
    private String title;
    private String code;
    private List<CatalogsItem> catalogs;
    private int selectPos;

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public List<CatalogsItem> getCatalogs() {
        return catalogs;
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }
}
