/*
 * Wraps the UTAnalytics library: init configures its shared instance with the application,
 * channel, version and request authentication, and the track methods each build one custom hit and
 * send it through the tracker looked up by MTOP_APPKEY. Event names and property keys are fixed
 * strings passed through unchanged.
 */
package com.selvanix.sdk.utils;

import android.app.Application;
import android.util.Log;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.selvanix.sdk.entities.TrackSong;

public class UTUtil {

    /**
     * The same key serves as the authentication key in init and as the tracker lookup key in every
     * track method.
     */
    public static final String MTOP_APPKEY = "YOUR_APP_KEY";
    public static final String MTOP_APPSECRET = "YOUR_APP_SECRET";

    public static void init(Application application) {
        UTAnalytics.getInstance().turnOffCrashHandler();
        UTAnalytics.getInstance().turnOnDebug();
        UTAnalytics.getInstance().setContext(application);
        UTAnalytics.getInstance().setAppApplicationInstance(application);
        UTAnalytics.getInstance().setChannel("702726");
        UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication(MTOP_APPKEY,
                MTOP_APPSECRET));
        UTAnalytics.getInstance().setAppVersion("2.2.0");
    }

    public static void trackDownload(String songId, String musicType) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("downloadmusic");
        builder.setProperty("Download_ID", songId);
        builder.setProperty("DownloadMuiscType", musicType);
        UTAnalytics.getInstance().getTracker(MTOP_APPKEY).send(builder.build());
    }

    public static void trackPlay(TrackSong song, String musicType, long durationMs) {
        // A null song sends no event; it is only logged under the xiamisdk tag.
        if (song == null) {
            Log.e("xiamisdk", "trackPlay: song is null");
        } else {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("playmusic");
            // durationMs is attached as the event duration, apart from the properties.
            builder.setDurationOnEvent(durationMs);
            builder.setProperty("Play_ID", song.getSongId());
            builder.setProperty("play_songname", song.getSongName());
            builder.setProperty("play_artist", song.getArtistName());
            // PlayType is Local when song.isLocal() is true and Online otherwise, so every play
            // event carries one of the two.
            if (song.isLocal()) {
                builder.setProperty("PlayType", "Local");
            } else {
                builder.setProperty("PlayType", "Online");
            }
            builder.setProperty("PlayMusicType", musicType);
            UTAnalytics.getInstance().getTracker(MTOP_APPKEY).send(builder.build());
        }
    }

    /**
     * Sends the given ID as-is under the UserID property of a trackuser event.
     */
    public static void trackUser(String userId) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("trackuser");
        builder.setProperty("UserID", userId);
        UTAnalytics.getInstance().getTracker(MTOP_APPKEY).send(builder.build());
    }
}
