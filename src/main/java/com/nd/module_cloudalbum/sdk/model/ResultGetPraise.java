package com.nd.module_cloudalbum.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.module_cloudalbum.sdk.bean.Praise;

import java.util.List;

/**
 * A page of a photo's praises and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetPraise {

    @JsonProperty("total")
    private int mTotal;

    @JsonProperty("items")
    private List<Praise> mItems;

    public int getTotal() {
        return mTotal;
    }

    public List<Praise> getItems() {
        return mItems;
    }
}
