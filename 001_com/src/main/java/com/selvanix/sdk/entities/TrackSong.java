/*
 * An immutable record of one played song, set in the constructor and read through the getters.
 */
package com.selvanix.sdk.entities;

/** A played song as the play statistics name it (UTUtil.trackPlay). */
public class TrackSong {
    private String songId;
    private String songName;
    private String artistName;
    /**
     * local is stored as given, and nothing here checks it against songId.
     */
    private boolean local;

    public TrackSong(String songId, String songName, String artistName, boolean local) {
        this.songId = songId;
        this.songName = songName;
        this.artistName = artistName;
        this.local = local;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public boolean isLocal() {
        return local;
    }
}
