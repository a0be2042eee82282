package com.nd.module_im.im.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A chat function (app menu) that the app-menu service offers: its name, the page it opens (with
 * placeholders that AppMenuUtil fills) and its icon's content-service dentry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMenu {
    @JsonProperty("name")
    public String name;
    @JsonProperty("url")
    public String url;
    @JsonProperty("icon_dentry")
    public String iconDentry;
}
