package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Announcer;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Ximalaya SDK's request entry (not served by any registry): the three calls the app
 * makes, as real HTTP GETs to the audio-book server at {@link #BASE_URL} (the stand-in server answers it),
 * the map's entries as the query. On a worker thread; the callback runs on the main thread.
 * <ul>
 * <li>{@code search/tracks?q=} and {@code albums/tracks?album_id=} answer
 * {@code {"total_count":N,"tracks":[{"track_title","track_tags","cover_url_middle","duration" (seconds),
 * "play_url","announcer":{"nickname"}}]}}</li>
 * <li>{@code search/albums?q=} answers {@code {"total_count":N,"albums":[{"id","album_title"}]}}</li>
 * </ul>
 * A non-200 reply gives onError(status, its body text); a failed connection or unreadable reply gives
 * onError(-1, the reason).
 */
public class CommonRequest {
    public static final String BASE_URL = "http://audiobook.example/openapi/";

    private interface Parser<T> {
        T parse(JSONObject o) throws JSONException;
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        get("search/tracks", params, callBack, new Parser<SearchTrackList>() {
            @Override
            public SearchTrackList parse(JSONObject o) throws JSONException {
                return new SearchTrackList(o.getInt("total_count"), tracks(o));
            }
        });
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        get("search/albums", params, callBack, new Parser<SearchAlbumList>() {
            @Override
            public SearchAlbumList parse(JSONObject o) throws JSONException {
                List<Album> albums = new ArrayList<>();
                JSONArray a = o.getJSONArray("albums");
                for (int i = 0; i < a.length(); i++) {
                    albums.add(new Album(a.getJSONObject(i).getLong("id"),
                            a.getJSONObject(i).getString("album_title")));
                }
                return new SearchAlbumList(o.getInt("total_count"), albums);
            }
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        get("albums/tracks", params, callBack, new Parser<TrackList>() {
            @Override
            public TrackList parse(JSONObject o) throws JSONException {
                return new TrackList(o.getInt("total_count"), tracks(o));
            }
        });
    }

    private static List<Track> tracks(JSONObject o) throws JSONException {
        List<Track> tracks = new ArrayList<>();
        JSONArray a = o.getJSONArray("tracks");
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            JSONObject an = t.optJSONObject("announcer");
            tracks.add(new Track(t.getString("track_title"), t.optString("track_tags"),
                    t.optString("cover_url_middle"), t.optInt("duration"), t.getString("play_url"),
                    an == null ? null : new Announcer(an.getString("nickname"))));
        }
        return tracks;
    }

    private static <T> void get(final String path, final Map<String, String> params,
                                final IDataCallBack<T> callBack, final Parser<T> parser) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                T result = null;
                try {
                    // These requests carry no app key or signature, unlike the Ximalaya open SDK,
                    // which signs each request with the app's secret.
                    StringBuilder url = new StringBuilder(BASE_URL).append(path);
                    char sep = '?';
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        sep = '&';
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(15000);
                    code = c.getResponseCode();
                    InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
                    message = in == null ? "" : read(in);
                    if (code == 200) {
                        result = parser.parse(new JSONObject(message));
                    }
                } catch (IOException | JSONException e) {
                    code = -1;
                    message = String.valueOf(e.getMessage());
                }
                final int fCode = code;
                final String fMessage = message;
                final T fResult = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fResult != null) {
                            callBack.onSuccess(fResult);
                        } else {
                            callBack.onError(fCode, fMessage);
                        }
                    }
                });
            }
        }, "ximalaya-request").start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
