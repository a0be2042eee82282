package com.nd.android.album;

/**
 * Entry of the album SDK: the one album service client.
 */
public class AlbumManager {

    private static final AlbumManager INSTANCE = new AlbumManager();

    private final AlbumService mAlbumService = new AlbumService();

    public static AlbumManager getInstance() {
        return INSTANCE;
    }

    public AlbumService getAlbumService() {
        return mAlbumService;
    }
}
