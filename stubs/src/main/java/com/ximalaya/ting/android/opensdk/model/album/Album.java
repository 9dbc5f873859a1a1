package com.ximalaya.ting.android.opensdk.model.album;

/** Stand-in for the Ximalaya SDK's album (not served by any registry): the members the app reads. */
public class Album {
    private long id;
    private String albumTitle;

    public Album(long id, String albumTitle) {
        this.id = id;
        this.albumTitle = albumTitle;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }
}
