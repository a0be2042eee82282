package com.nd.module_im.im.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The app menus of one chat type, as the app-menu service answers them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMenuList {
    @JsonProperty("items")
    public List<AppMenu> appMenuList;
}
