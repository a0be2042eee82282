package com.nd.hy.android.elearning.data.model;

/**
 * One choice of a search condition; id "-1" is "all", no id a blank cell.
 */
public class CatalogsItem {
    private String id;
    private String title;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
