package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

/** Stand-in for the Ximalaya SDK's track search result (not served by any registry). */
public class SearchTrackList {
    private int totalCount;
    private List<Track> tracks;

    public SearchTrackList(int totalCount, List<Track> tracks) {
        this.totalCount = totalCount;
        this.tracks = tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
