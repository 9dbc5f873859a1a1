/*
 * Turns a JSON request for an audio book into online searches through the Ximalaya SDK and posts
 * what it finds into the main page's chat list. init parses the JSON into mJson and picks one of
 * three paths: a program name (with or without an artist) searches tracks, an artist alone
 * searches albums, and an album name searches albums by title. Every path ends asynchronously in
 * SDK callbacks that call displayAnswer, displayAudioBook or an error text, and each of these hops
 * onto the UI thread through mActivity. The AudioPlayer gets a callback that redraws the chat
 * list, and playButtonClick hands a chat message to that player. init must run before any search
 * helper, because getValueFromJson reads mJson.
 */
package com.telvevel.xiaoying.Functions.audio_book;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.StringUtils;
import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioBookController {
    private static final String TAG = AudioBookController.class.getSimpleName();

    /**
     * Keys read from the request JSON by getValueFromJson; the answer value is the reply text
     * posted just before a found track.
     */
    public static final String JSON_ARTIST = "artist";
    public static final String JSON_PROGRAM = "program";
    public static final String JSON_TIME = "time";
    public static final String JSON_ALBUM = "album";
    public static final String JSON_ANSWER = "answer";

    private Context mContext;
    private MainPageActivity mActivity;
    private JSONObject mJson;
    private AudioPlayer mAudioPlayer;
    private Random mRandom;

    /**
     * mActivity is set only when the context is a MainPageActivity, and every display helper
     * returns early while it is null.
     */
    public AudioBookController(Context context) {
        mContext = context;
        if (mContext instanceof MainPageActivity) {
            mActivity = (MainPageActivity) mContext;
        }
        mRandom = new Random();
        mAudioPlayer = AudioPlayer.getInstance(mActivity.getApplicationContext());
        // The player's status callback redraws the whole chat list through runOnUiThread, because
        // adapter changes must happen on the UI thread.
        mAudioPlayer.setCallback(new AudioPlayer.AudioPlayerCallback() {
            @Override
            public void updateViewStatus() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getChatAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void displayMessageProducedByAudioPlayer(String msg) {

            }
        });
    }

    /**
     * Example traces: {"program":"P"} searches tracks for P; {"artist":"A"} leaves program empty
     * and falls through with artist "A" to the album search; {"album":"B"} goes to searchByAlbum;
     * {} or malformed JSON posts the no-audio-book error.
     */
    public void init(String json) {
        try {
            mJson = new JSONObject(json);
            String artist = null;
            String program = getValueFromJson(JSON_PROGRAM);
            if (TextUtils.isEmpty(program)) {
                artist = getValueFromJson(JSON_ARTIST);
                if (TextUtils.isEmpty(artist)) {
                    String albumName = getValueFromJson(JSON_ALBUM);
                    if (!TextUtils.isEmpty(albumName)) {
                        searchByAlbum(albumName);
                    } else {
                        displayTextMessageThroughXiaoying(mActivity.getString(R.string.error_no_audio_book));
                    }
                    return;
                }
            }
            // artist is still null here only when program was non-empty, so the artist lookup is
            // done now; getValueFromJson yields "" rather than null when the key is absent.
            if (artist == null) artist = getValueFromJson(JSON_ARTIST);
            searchByArtistAndProgram(program, artist);
        } catch (JSONException e) {
            LogUtils.e(TAG, "Json is error");
            displayTextMessageThroughXiaoying(mActivity.getString(R.string.error_no_audio_book));
            e.printStackTrace();
        }
    }

    /**
     * An empty program means only the artist was given, so the artist string becomes an album
     * search keyword instead of a track search.
     */
    private void searchByArtistAndProgram(String program, String artist) {
        String searchKeywords;
        if (!TextUtils.isEmpty(program)) {
            String finalProgram, finalArtist;
            if (!TextUtils.isEmpty(artist)) {
                // The two are joined with no separator, so artist "A" and program "B" search for
                // "AB".
                searchKeywords = artist + program;
                finalProgram = program;
                finalArtist = artist;
                searchOnlineByVoice(searchKeywords, new IDataCallBack<SearchTrackList>() {
                    @Override
                    public void onSuccess(SearchTrackList searchTrackList) {
                        if (searchTrackList != null && searchTrackList.getTotalCount() != 0) {
                            // Only the first search hit is considered; the later results are
                            // ignored.
                            Track track = searchTrackList.getTracks().get(0);
                            // check that the first result is tagged with the artist
                            if (!track.getTrackTags().contains(finalArtist)) {
                                // the program does not exist
                                displayTextMessageThroughXiaoying("暂时没有找到你想要的相声, " +
                                        "但是找到" + finalArtist + "的" + finalProgram + "去听听看吧!");
                            } else {
                                displayAnswer();
                            }
                            // This runs in both branches, so the first hit is posted even when its
                            // tags do not contain the artist and the fallback text was shown
                            // instead of the answer.
                            displayAudioBook(track);
                        } else {
                            // no program found
                            displayTextMessageThroughXiaoying(
                                    mActivity.getString(R.string.error_no_audio_book));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // An error with an empty message posts nothing, so the user gets no reply
                        // in that case.
                        if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
                    }
                });
            } else {
                // With no artist the program alone is the keyword and the first hit is taken
                // without any tag check.
                searchKeywords = program;
                searchOnlineByVoice(searchKeywords, new IDataCallBack<SearchTrackList>() {
                    @Override
                    public void onSuccess(SearchTrackList searchTrackList) {
                        if (searchTrackList != null && searchTrackList.getTotalCount() != 0) {
                            Track track = searchTrackList.getTracks().get(0);
                            displayAnswer();
                            displayAudioBook(track);
                        } else {
                            // no program found
                            displayTextMessageThroughXiaoying(
                                    mActivity.getString(R.string.error_no_audio_book));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
                    }
                });
            }
        } else {
            // empty program
            searchKeywords = artist;
            // The first album matching the artist is taken, its tracks are fetched, and one track
            // is picked at random.
            searchOnlineByAlbum(searchKeywords, new IDataCallBack<SearchAlbumList>() {
                @Override
                public void onSuccess(SearchAlbumList searchAlbumList) {
                    if (searchAlbumList != null && searchAlbumList.getTotalCount() > 0) {
                        Album album = searchAlbumList.getAlbums().get(0);
                        getOnlineTracksByAlbum(album.getId(), new IDataCallBack<TrackList>() {
                            @Override
                            public void onSuccess(TrackList trackList) {
                                // When the album has no tracks, no message at all is posted.
                                if (trackList != null && trackList.getTotalCount() > 0) {
                                    // choose one track from the tracks in an album
                                    List<Track> tracks = trackList.getTracks();
                                    // nextInt(size) returns an index from 0 to size-1, so with 20
                                    // tracks any index from 0 to 19 can be picked.
                                    Track track = tracks.get(mRandom.nextInt(tracks.size()));
                                    displayAnswer();
                                    displayAudioBook(track);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
                            }
                        });
                    } else {
                        // no album found
                        displayTextMessageThroughXiaoying(
                                mActivity.getString(R.string.error_no_audio_book));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
                }
            });
        }
    }

    /**
     * Unlike the artist path, this one filters the results: it takes the first album whose title
     * contains the keyword as a case-sensitive substring, or posts the error text if none matches.
     */
    private void searchByAlbum(final String album) {
        searchOnlineByAlbum(album, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                if (searchAlbumList != null && searchAlbumList.getTotalCount() > 0) {
                    Album selAlbum = null;
                    for (int i = 0; i < searchAlbumList.getAlbums().size(); i++) {
                        if (searchAlbumList.getAlbums().get(i).getAlbumTitle().contains(album)) {
                            // take the first album whose title contains the keyword
                            selAlbum = searchAlbumList.getAlbums().get(i);
                            break;
                        }
                    }
                    if (selAlbum != null) {
                        getOnlineTracksByAlbum(selAlbum.getId(), new IDataCallBack<TrackList>() {
                            @Override
                            public void onSuccess(TrackList trackList) {
                                if (trackList != null && trackList.getTotalCount() > 0) {
                                    // choose one track from the tracks in an album
                                    List<Track> list = trackList.getTracks();
                                    Track track = list.get(mRandom.nextInt(list.size()));
                                    displayAnswer();
                                    displayAudioBook(track);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
                            }
                        });
                    } else {
                        // Albums were found, but none has the keyword in its title.
                        displayTextMessageThroughXiaoying(
                                mActivity.getString(R.string.error_no_audio_book));
                    }
                } else {
                    displayTextMessageThroughXiaoying(
                            mActivity.getString(R.string.error_no_audio_book));
                }
            }

            @Override
            public void onError(int i, String s) {
                if (!TextUtils.isEmpty(s)) displayTextMessageThroughXiaoying(s);
            }
        });
    }

    /**
     * Builds the visible text from four fields joined by ",,": announcer nickname, track title,
     * middle cover URL and formatted duration. When there is no announcer, the raw tag string is
     * used instead. The whole Track is also serialized with Gson and carried in the message, and
     * each message gets a random UUID as its id.
     */
    private ChatMessage composeChatMessage(Track track) {
        String json = track.getAnnouncer() == null ? track.getTrackTags() :
                track.getAnnouncer().getNickname() + ",," + track.getTrackTitle() + ",," +
                        track.getCoverUrlMiddle() + ",," +
                        StringUtils.formatAudioTime(track.getDuration());
        return ChatMessage.createAudioBookMsg(
                AppApplication.getInstance().getUserId_2(), UUID.randomUUID().toString(), json,  new Gson().toJson(track));
    }

    /**
     * The message is added to the adapter before setSelection, so getCount()-1 is the index of the
     * new message and the list scrolls to it; saveMsg then stores it.
     */
    private void displayAudioBook(Track track) {
        if (checkMainPageActivityIsNull()) {
            return;
        }
        final ChatMessage newMsg = composeChatMessage(track);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getChatAdapter().add(newMsg);
                mActivity.getChatAdapter().notifyDataSetChanged();
                mActivity.getListView().setSelection(mActivity.getChatAdapter()
                        .getCount() - 1);
                mActivity.saveMsg(newMsg);
            }
        });
    }

    /**
     * The text is handed to the activity's processResponse with fixed arguments 0 and "neutral",
     * all on the UI thread.
     */
    private void displayTextMessageThroughXiaoying(String msg) {
        if (checkMainPageActivityIsNull()) {
            return;
        }
        final String displayMessage = msg;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.processResponse(displayMessage, 0, "neutral");
            }
        });
    }

    /**
     * Builds a text message with the current user id and inserts it through the activity's
     * typing-aware insert on the UI thread.
     */
    private void displayTextMessageThroughUser(String msg) {
        if (checkMainPageActivityIsNull()) {
            return;
        }
        final ChatMessage chatMessage = ChatMessage.createTextMsg(
                AppApplication.getInstance().getUserId_2(), "0", 769, msg, "neutral");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.insertMsgWithTyping(chatMessage, null);
            }
        });
    }

    /**
     * Posts the answer text only when the request held a non-empty answer. Callers run this before
     * displayAudioBook, so its UI post is queued ahead of the track message.
     */
    private void displayAnswer() {
        String answer = getValueFromJson(JSON_ANSWER);
        if (!TextUtils.isEmpty(answer)) {
            displayTextMessageThroughXiaoying(answer);
        }
    }

    /**
     * Shared guard for every display helper; it logs and returns true when the activity is
     * missing.
     */
    private boolean checkMainPageActivityIsNull() {
        if (mActivity == null) {
            LogUtils.d(TAG, "MainPageActivity is null!");
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a missing key or for any error, so callers test the result with
     * TextUtils.isEmpty and never need a null check.
     */
    private String getValueFromJson(String field) {
        String result = "";
        try {
            if (mJson.has(field)) {
                result = mJson.getString(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {

        }
        return result;
    }

    /**
     * Sends the keyword as the "q" parameter; the SDK delivers the result later to the given
     * callback, not to the caller.
     */
    private void searchOnlineByVoice(String voice, IDataCallBack<SearchTrackList> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("q", voice);
        CommonRequest.getSearchedTracks(params, callBack);
    }

    /**
     * Same "q" keyword request as the track search, but it asks for matching albums.
     */
    private void searchOnlineByAlbum(String voice, IDataCallBack<SearchAlbumList> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("q", voice);
        CommonRequest.getSearchedAlbums(params, callBack);
    }

    /**
     * The numeric album id is sent as a decimal string, so 123 becomes "123".
     */
    private void getOnlineTracksByAlbum(long albumID, IDataCallBack<TrackList> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", albumID + "");
        CommonRequest.getTracks(params, callBack);
    }

    /**
     * Playback goes entirely through the player, which receives the chat message built by
     * composeChatMessage.
     */
    public void playButtonClick(ChatMessage chatMessage) {
        mAudioPlayer.play(chatMessage);
    }
}
