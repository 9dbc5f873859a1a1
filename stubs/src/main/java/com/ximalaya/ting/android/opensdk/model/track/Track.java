package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * Stand-in for the Ximalaya SDK's track (not served by any registry): the members the app reads, and the
 * address the stand-in player plays. The app keeps a track as Gson JSON, so it is plain fields.
 */
public class Track extends PlayableModel {
    private String trackTitle;
    private String trackTags;
    private String coverUrlMiddle;
    private int duration;
    private String playUrl;
    private Announcer announcer;

    public Track(String trackTitle, String trackTags, String coverUrlMiddle, int duration, String playUrl,
                 Announcer announcer) {
        this.trackTitle = trackTitle;
        this.trackTags = trackTags;
        this.coverUrlMiddle = coverUrlMiddle;
        this.duration = duration;
        this.playUrl = playUrl;
        this.announcer = announcer;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackTags() {
        return trackTags;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
