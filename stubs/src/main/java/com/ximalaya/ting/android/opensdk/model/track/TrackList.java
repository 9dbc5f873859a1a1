package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

/** Stand-in for the Ximalaya SDK's page of an album's tracks (not served by any registry). */
public class TrackList {
    private int totalCount;
    private List<Track> tracks;

    public TrackList(int totalCount, List<Track> tracks) {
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
