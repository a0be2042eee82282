package com.nd.module_im;

/**
 * Sizes (px of the longer side) asked of the content service for chat pictures, and the
 * app-menu service.
 */
public final class IMConst {
    /** The thumbnail. */
    public static final int DEFAULT_THUMB_SIZE = 160;
    /** The big picture. */
    public static final int DEFAULT_BIG_SIZE = 960;

    /** The app-menu service (part of the IM server); a placeholder host. */
    public static final String APP_MENU_SERVER = "http://im.api.example/v0.1";

    private IMConst() {
    }
}
