/*
 * Converts audio tag data between a Tag and a string map keyed by FiledName constant names, and
 * reads text fields from the raw byte block held in mData. The map conversions are static and keep
 * no state. The byte reading finds each field in a fixed-size slot chosen by its constant's
 * ordinal.
 */
package com.selvanix.audio.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.selvanix.core.audio.Tag;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TagParser {
	
	/**
	 * Constant order fixes each field's slot in the byte block, and name() gives the map key.
	 */
	public static enum FiledName {
		TITLE,
		SINGER,
		ALBUM,
		ARTIST,
		DISC,
		TRACK,
		SONGID,
		QUALITY,
		ALBUMID,
		ARTISTID
	};
	
	/**
	 * Bytes per field slot, so ALBUM, ordinal 2, starts at byte 184.
	 */
	private static final int OFFSET = 92;
	
	private byte[] mData;

	public TagParser(byte[] data) {
		mData = data;
	}

	private byte getEncoding(FiledName filedName) {
		byte[] data = new byte[1];
		System.arraycopy(mData, filedName.ordinal() * OFFSET, data, 0, 1);
		return data[0];
	}

	/**
	 * Slot layout is an encoding byte, a length byte, then the text. The length byte is signed, so
	 * only lengths 1 to 127 yield text and other values give null. Flag 0 decodes as GBK, any
	 * other flag with the default charset.
	 */
	private String getString(FiledName filedName) {
		String result = null;
		int pos = filedName.ordinal() * OFFSET;
		byte[] dataLen = new byte[1];
		System.arraycopy(mData, pos + 1, dataLen, 0, 1);
		if (dataLen[0] > 0) {
			byte[] data = new byte[dataLen[0]];
			System.arraycopy(mData, pos + 2, data, 0, dataLen[0]);
			try {
				if (data.length != 0) {
					if (getEncoding(filedName) == 0) {
						result = new String(data, "GBK");
					} else {
						result = new String(data);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * A null tag gives null. Only the keys TITLE to SONGID are written, with numbers as decimal
	 * strings, so track 3 becomes "3".
	 */
	public static Map<String, String> parse(Tag tag) {
        Map<String, String> map = null;
        if (tag != null) { 
            map = new HashMap<String, String>();
        	map.put(FiledName.TITLE.name(),  tag.getTitle());
        	map.put(FiledName.SINGER.name(), tag.getSingers());
        	map.put(FiledName.ALBUM.name(), tag.getAlbum());
        	map.put(FiledName.ARTIST.name(), tag.getAlbumArtist());
        	map.put(FiledName.DISC.name(), String.valueOf(tag.getCdSerial()));
        	map.put(FiledName.TRACK.name(), String.valueOf(tag.getTrack()));
            map.put(FiledName.SONGID.name(), String.valueOf(tag.getSongId()));
        }
        return map;
	}
	
	/**
	 * The map must not be null. Disc and track are set only when they parse as integers; a bad
	 * value is logged and skipped.
	 */
	public static Tag parseFromMap(Map<String, String> tagStringMap, byte[] imgData, String imgType) {
		Tag tag = new Tag();
		tag.setTitle(tagStringMap.get(FiledName.TITLE.name()));
		tag.setSingers(tagStringMap.get(FiledName.SINGER.name()));
		tag.setAlbum(tagStringMap.get(FiledName.ALBUM.name()));
		tag.setAlbumArtist(tagStringMap.get(FiledName.ARTIST.name()));
		String disc = tagStringMap.get(FiledName.DISC.name());
		if (!TextUtils.isEmpty(disc)) {
		    try {
		    	tag.setCdSerial(Integer.valueOf(disc));
		    } catch (NumberFormatException e) {
		        Log.e("TagParser", e.getMessage());
		    }
		}
        String track = tagStringMap.get(FiledName.TRACK.name());
        if (!TextUtils.isEmpty(track)) {
            try {
                tag.setTrack(Integer.valueOf(track));
            } catch (NumberFormatException e) {
                Log.e("TagParser", e.getMessage());
            }
        }
        String songId = tagStringMap.get(FiledName.SONGID.name());
        String quality = tagStringMap.get(FiledName.QUALITY.name());
        String albumId = tagStringMap.get(FiledName.ALBUMID.name());
        String artistId = tagStringMap.get(FiledName.ARTISTID.name());
        // If any id field is present, all four go in one call, with -1 standing for a missing
        // numeric id and quality passed as found. One unparsable id skips the whole call.
        if (!TextUtils.isEmpty(songId) || !TextUtils.isEmpty(quality) || 
                !TextUtils.isEmpty(albumId) || !TextUtils.isEmpty(artistId)) {
            try {
                tag.combinedXiamiField(
                        !TextUtils.isEmpty(songId) ? Long.valueOf(songId) : -1L, 
                        quality, 
                        !TextUtils.isEmpty(albumId) ? Long.valueOf(albumId) : -1L, 
                        !TextUtils.isEmpty(artistId) ? Long.valueOf(artistId) : -1L);
            } catch (NumberFormatException e) {
                Log.e("TagParser", e.getMessage());
            }
        }
		// A null or empty image leaves the picture unset.
		if (imgData != null && imgData.length > 0) {
			tag.setPic(imgData, imgType);
		}
		return tag;
	}
}
