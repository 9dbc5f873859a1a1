/*
 * Mutable holder of one song's tag values. Disc and track default to 0, and the ids travel as one
 * "|"-joined string that getSongId reads back.
 */
package com.selvanix.core.audio;

/** The tags of a song file that TagUtil reads and writes. */
public class Tag {
	private String title;
	private String singers;
	private String album;
	private String albumArtist;
	/**
	 * Stays 0 when unset; it is also what TagUtil stores when the file has no readable number.
	 */
	private int cdSerial;
	private int track;
	/** song id, quality, album id and artist id, joined by "|" */
	private String combinedField;
	private byte[] pic;
	private String picMimeType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSingers() {
		return singers;
	}

	public void setSingers(String singers) {
		this.singers = singers;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public int getCdSerial() {
		return cdSerial;
	}

	public void setCdSerial(int cdSerial) {
		this.cdSerial = cdSerial;
	}

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public void combinedXiamiField(long songId, String quality, long albumId, long artistId) {
		// A null quality becomes empty, so (1, null, 2, 3) gives "1||2|3".
		combinedField = songId + "|" + (quality == null ? "" : quality) + "|" + albumId + "|" + artistId;
	}

	public String getCombinedField() {
		return combinedField;
	}

	public void setCombinedField(String combinedField) {
		this.combinedField = combinedField;
	}

	/** the song id of the combined field, -1 when there is none */
	public long getSongId() {
		if (combinedField == null) {
			return -1;
		}
		try {
			// Only the text before the first '|' is parsed: "42|hq|7|9" gives 42, while "|hq" or
			// "x|1" fail and give -1.
			return Long.parseLong(combinedField.split("\\|")[0]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void setPic(byte[] pic, String mimeType) {
		// The array is kept as given, so later changes the caller makes to it show through getPic.
		this.pic = pic;
		this.picMimeType = mimeType;
	}

	public byte[] getPic() {
		return pic;
	}

	public String getPicMimeType() {
		return picMimeType;
	}
}
