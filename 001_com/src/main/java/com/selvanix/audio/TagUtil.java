/*
 * Maps between a string map of tag fields and the ID3v2 tag of an MP3, going through Tag and
 * TagParser. Writing saves a tagged copy next to the file and renames it over the original. A file
 * without an ID3v2 tag gets an empty v2.4 tag.
 */
package com.selvanix.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.selvanix.audio.parsers.TagParser;
import com.selvanix.core.audio.Tag;

import java.io.File;
import java.util.Map;

/**
 * Reads and writes the ID3v2 tags of an MP3 file: title, singers, album, album artist, disc, track, the
 * song ids (in the comment) and the picture.
 */
public class TagUtil {
	private static final String TAG = "TagUtil";

	public static boolean writeFileTags(String path, Map<String, String> tags, byte[] image, String imageMimeType) {
		Tag tag = TagParser.parseFromMap(tags, image, imageMimeType);
		// Mp3File cannot save over the file it read, so the new file is first written to path +
		// ".tag".
		File tmp = new File(path + ".tag");
		try {
			Mp3File mp3 = new Mp3File(path);
			ID3v2 id3 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
			id3.setTitle(tag.getTitle());
			id3.setArtist(tag.getSingers());
			id3.setAlbum(tag.getAlbum());
			id3.setAlbumArtist(tag.getAlbumArtist());
			// Disc and track are written as plain numbers, so a zero becomes "0".
			id3.setPartOfSet(String.valueOf(tag.getCdSerial()));
			id3.setTrack(String.valueOf(tag.getTrack()));
			// Comment and picture stay as they were when absent, while the other fields are always
			// overwritten, even with null.
			if (tag.getCombinedField() != null) {
				id3.setComment(tag.getCombinedField());
			}
			if (tag.getPic() != null) {
				id3.setAlbumImage(tag.getPic(), tag.getPicMimeType());
			}
			mp3.setId3v2Tag(id3);
			mp3.save(tmp.getPath());
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			Log.e(TAG, "writeFileTags " + path, e);
			// Any failure, including a partial save, removes the temporary file and leaves the
			// original untouched.
			tmp.delete();
			return false;
		}
	}

	/** the tags by TagParser.FiledName, or null when the file is no MP3 */
	public static Map<String, String> readFileTags(String path) {
		ID3v2 id3 = read(path);
		if (id3 == null) {
			return null;
		}
		Tag tag = new Tag();
		tag.setTitle(id3.getTitle());
		tag.setSingers(id3.getArtist());
		tag.setAlbum(id3.getAlbum());
		tag.setAlbumArtist(id3.getAlbumArtist());
		tag.setCdSerial(number(id3.getPartOfSet()));
		tag.setTrack(number(id3.getTrack()));
		tag.setCombinedField(id3.getComment());
		return TagParser.parse(tag);
	}

	/** the picture in the tags, or null */
	public static Bitmap readAPIC(String path, BitmapFactory.Options options) {
		ID3v2 id3 = read(path);
		byte[] image = id3 == null ? null : id3.getAlbumImage();
		return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length, options);
	}

	private static ID3v2 read(String path) {
		try {
			Mp3File mp3 = new Mp3File(path);
			// A file with no v2 tag yields an empty one, so null comes only from a failure to open
			// or parse the file.
			return mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		} catch (Exception e) {
			Log.e(TAG, "read " + path, e);
			return null;
		}
	}

	/** the leading number of "3" or "3/12", 0 when there is none */
	private static int number(String value) {
		if (value == null) {
			return 0;
		}
		// "3/12" splits to "3" and gives 3; "" and "A" fail to parse and give 0.
		String n = value.split("/")[0].trim();
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
