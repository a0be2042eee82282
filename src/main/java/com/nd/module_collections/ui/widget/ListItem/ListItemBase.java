package com.nd.module_collections.ui.widget.ListItem;

/**
 * The favourites list's items: a tapped item opens its detail screen with the favourite as this extra.
 */
public class ListItemBase {

    public static final String EXTRA_FAVORITE = "extra_favorite";
}
