package com.nd.module_birthdaywishes.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The birthday service's bless logs of a user: the wishes of each birthday, counted by year.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BirthdayWishesBlessCounts {

    @JsonProperty("items")
    private List<BirthdayWishesBlessCount> mItems;

    /** True when there is a log to show. */
    public boolean isAvailable() {
        return mItems != null && !mItems.isEmpty();
    }

    public List<BirthdayWishesBlessCount> getItems() {
        return mItems;
    }
}
