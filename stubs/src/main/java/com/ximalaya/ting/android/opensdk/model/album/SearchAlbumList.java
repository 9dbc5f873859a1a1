package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/** Stand-in for the Ximalaya SDK's album search result (not served by any registry). */
public class SearchAlbumList {
    private int totalCount;
    private List<Album> albums;

    public SearchAlbumList(int totalCount, List<Album> albums) {
        this.totalCount = totalCount;
        this.albums = albums;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
