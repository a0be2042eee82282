package com.nd.module_birthdaywishes.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One birthday of the bless logs: its year and how many wishes came.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BirthdayWishesBlessCount {

    @JsonProperty("year")
    public int year;

    @JsonProperty("count")
    public int count;
}
