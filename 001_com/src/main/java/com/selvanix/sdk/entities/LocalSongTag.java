/*
 * An immutable value holder for one song file's tags. All six fields are set once in the
 * constructor and can only be read back through the getters, so changing a tag means building a
 * new object.
 */
package com.selvanix.sdk.entities;

/** The tags the caller writes into a song file (XiamiSDK.writeFileTags). */
public class LocalSongTag {
    private String songName;
    /**
     * singers and artistName are separate fields, each kept exactly as given.
     */
    private String singers;
    private String albumName;
    private String artistName;
    /**
     * cdSerial and track are plain ints, and nothing here checks their range.
     */
    private int cdSerial;
    private int track;

    public LocalSongTag(String songName, String singers, String albumName, String artistName, int cdSerial, int track) {
        this.songName = songName;
        this.singers = singers;
        this.albumName = albumName;
        this.artistName = artistName;
        this.cdSerial = cdSerial;
        this.track = track;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingers() {
        return singers;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getCdSerial() {
        return cdSerial;
    }

    public int getTrack() {
        return track;
    }
}
