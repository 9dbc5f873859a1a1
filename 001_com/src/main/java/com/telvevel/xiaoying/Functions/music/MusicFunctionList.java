/*
 * Turns a parsed intent JSON message into music replies in the chat. initMusicFunction parses the
 * message and starts a worker thread that picks one search from the fields that are non-empty.
 * Each search sends requests through XiamiSDK, maps the returned songs to BaseSong with Gson, and
 * keeps the songs that pass hasPermission. One chosen song becomes a music card through dealMusic,
 * and several become a selectable list card through dealMusicList; both fetch a listen file for
 * each song with getSongsById. mDataObject, mSong, mArtist and mCollect hold the latest request
 * and are read later by dealAnswer, and chat updates from the worker thread go through
 * runOnUiThread.
 */
package com.telvevel.xiaoying.Functions.music;

import android.text.TextUtils;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.audio_book.AudioPlayer;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.Utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFunctionList {
    /**
     * Caps how many songs go into a list card, and how many of the leading playlists the random
     * pick in searchCollects draws from.
     */
    private final static int LIMIT = 5;

    /**
     * Key of the reply text in the input JSON; dealAnswer fills placeholders in it before showing
     * it.
     */
    private final static String KEY_ANSWER = "answer";
    /**
     * Collect-keyword value that runs searchRandomSong instead of a playlist search.
     */
    private static final String KEYWORD_RANDOM = "random";
    private static final String KEY_COLLECTS = "collect_keyword";
    private static final String KEY_SONG = "song";
    private static final String KEY_ARTIST ="singer";
    /**
     * Placeholders in the answer text that dealAnswer replaces with the chosen song name and
     * singer; the song placeholder is also replaced in lower case.
     */
    private static final String KEYWORD_SONG = "SONG";
    private static final String KEYWORD_ARTIST = "ARTIST";

    /**
     * No-song message, shown for empty results, a non-zero response state, or an SDK exception
     * thrown by a search.
     */
    private static final String NO_SONG_ERROR = "没有找到歌曲，要不换首其他的吧^_^";
    /**
     * Network message, shown when reading a JSON field fails or when a song.detail request throws.
     */
    private static final String NETWORK_ERROR = "网络太慢了，待会儿再试试。";
    /**
     * Permission message, shown when no candidate song passes hasPermission.
     */
    private static final String PERMISSION_ERROR = "该歌曲暂时没有版权哦~";

    private static final String TOAST_NO_LISTEN_FILE = "对不起, 暂时找不到这首歌的试听文件";

    /**
     * Parsed input of the latest initMusicFunction call, read by isDataContained on the worker
     * thread, so a newer call replaces it for any search still running.
     */
    private JSONObject mDataObject;
    private MainPageActivity mActivity;
    private Random mRandom;
    private Gson mGson;

    /**
     * Song and singer from the latest input; dealAnswer reads them to decide whether the chosen
     * song's singer differs from the one asked for.
     */
    private String mArtist;
    private String mSong;
    private String mCollect;

    private AudioPlayer mAudioPlayer;

    /**
     * Builds a new instance on every call, so each call also runs XiamiSDK.init again and sets the
     * AudioPlayer callback again.
     */
    public static MusicFunctionList getInstance(MainPageActivity activity){
        return new MusicFunctionList(activity);
    }

    private MusicFunctionList(MainPageActivity activity) {
        this.mActivity = activity;
        // Initialised here, before any search method sends an SDK request.
        XiamiSDK.init(activity.getApplicationContext(), "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET");
        mGson = new Gson();
        mRandom = new Random();

        mAudioPlayer = AudioPlayer.getInstance(activity.getApplicationContext());
        // The player's callbacks refresh the chat list and send player messages through
        // showMessage, which posts them to the UI thread.
        mAudioPlayer.setCallback(new AudioPlayer.AudioPlayerCallback() {
            @Override
            public void updateViewStatus() {
                mActivity.getChatAdapter().notifyDataSetChanged();
            }

            @Override
            public void displayMessageProducedByAudioPlayer(String msg) {
                showMessage(msg);
            }
        });
    }

    /**
     * Malformed JSON is only logged, so no search starts and nothing is shown.
     */
    public void initMusicFunction(String JSONMsg){
        try {
            mDataObject = new JSONObject(JSONMsg);
            dealMusicInputData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dealMusicInputData() {
        // Runs on a new thread because each search waits on SDK requests; results reach the chat
        // only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each test assigns the field it checks, so the first match wins: song with
                    // singer, then song alone, then singer alone, then the collect keyword.
                    // Example: a song with an empty singer fails the first test with mArtist set
                    // to empty, and then searchSong runs. mSong and mArtist are refreshed on every
                    // path, while mCollect is read only when both are empty.
                    if (!TextUtils.isEmpty(mSong = isDataContained(MusicFunctionList.KEY_SONG))
                            && !TextUtils.isEmpty(mArtist = isDataContained(MusicFunctionList.KEY_ARTIST))){
                        searchSongWithArtist(mSong, mArtist);
                    }else if(!TextUtils.isEmpty(mSong = isDataContained(MusicFunctionList.KEY_SONG))){
                        searchSong(mSong);
                    }else if (!TextUtils.isEmpty(mArtist = isDataContained(MusicFunctionList.KEY_ARTIST))){
                        searchArtist(mArtist);
                    }else if (!TextUtils.isEmpty(mCollect = isDataContained(MusicFunctionList.KEY_COLLECTS))){
                        if(mCollect.equals(MusicFunctionList.KEYWORD_RANDOM)){
                            searchRandomSong();
                        }else {
                            searchCollects(mCollect);
                        }
                    }else {
                        // With no search field set, only the answer text is shown, and only if it
                        // is present.
                        String answer;
                        if (!TextUtils.isEmpty(answer = isDataContained(KEY_ANSWER))){
                            showMessage(answer);
                        }
                    }
                } catch (AuthExpiredException e) {
                    e.printStackTrace();
                    showMessage(NO_SONG_ERROR);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    showMessage(NO_SONG_ERROR);
                } catch (ResponseErrorException e) {
                    e.printStackTrace();
                    showMessage(NO_SONG_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage(NO_SONG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Returns the value as a string, or an empty string when the key is absent, the value is empty
     * or reading fails; a JSONException also shows the network message. target is set by the
     * assignment inside the condition, and the empty body does nothing.
     */
    private String isDataContained(String item){
        String target = "";
        try {
            if (mDataObject.has(item) && !TextUtils.isEmpty(target = mDataObject.getString(item)) ){
            }
        } catch (JSONException e) {
            showMessage(NETWORK_ERROR);
        }
        return target;
    }

    /**
     * The request carries only the song key, and the artist is matched locally by exact equality
     * with each result's singers string. A matched song is shown if dealMusic accepts it;
     * otherwise the permission message appears. Example: with results [A by X, B by Y] and artist
     * Y, B is shown; with artist Z, the fallback tries A and then B.
     */
    private void searchSongWithArtist(String key, String artist) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse response = mGson.fromJson(result, ApiResponse.class);
        // State 0 counts as success; any other state shows the no-song message.
        if (response.getState() == 0) {
            JsonElement dataElement = response.getData();
            JsonElement songsElement = dataElement.getAsJsonObject().get("songs");

            //获取歌曲列表
            List<BaseSong> songs = mGson.fromJson(songsElement, new TypeToken<List<BaseSong>>() {
            }.getType());
            boolean isFinded = false;
            // An empty result list ends the search with the no-song message.
            if (songs.isEmpty()) {
                showMessage(NO_SONG_ERROR);
                return;
            }
            BaseSong songToFind = songs.get(0);
            //最简单的数据筛选处理
            for (int poz = 0; poz < songs.size();poz ++){
                BaseSong tmpBaseSong = songs.get(poz);
                if (tmpBaseSong.getSingers().equals(artist)){
                    songToFind = tmpBaseSong;
                    isFinded = true;
                    break;
                }
            }
            if (isFinded){
                if (!dealMusic(songToFind)) {
                    showMessage(PERMISSION_ERROR);
                }
            }else{
                // The index advances while dealMusic rejects the current song, and the next song
                // is fetched only while still in range, so the index equals the size exactly when
                // no song was accepted. Example: three rejected songs leave the index at 3 and
                // show the permission message.
                int index = 0;
                BaseSong songInstance = songs.get(index);
                while (index < songs.size() && !dealMusic(songInstance)){
                    index ++;
                    if (index < songs.size()) {
                        songInstance = songs.get(index);
                    }
                }
                if (index >= songs.size()) {
                    showMessage(PERMISSION_ERROR);
                }
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * Keeps the songs that pass hasPermission in their original order and passes them to
     * dealMusicList, which shows one card for a single song or a list of up to LIMIT.
     */
    private void searchSong(String key) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse response = mGson.fromJson(result, ApiResponse.class);
        if (response.getState() == 0) {
            JsonElement dataElement = response.getData();
            JsonElement songsElement = dataElement.getAsJsonObject().get("songs");

            //获取歌曲列表
            List<BaseSong> songs = mGson.fromJson(songsElement, new TypeToken<List<BaseSong>>() {
            }.getType());
            List<BaseSong> songsWithPermissions = new ArrayList<>();
            //去除无版权的歌曲数据
            for (int poz = 0; poz < songs.size();poz ++){
                BaseSong tmpBaseSong = songs.get(poz);
                if (hasPermission(tmpBaseSong)){
                    songsWithPermissions.add(tmpBaseSong);
                }
            }
            if (songsWithPermissions.isEmpty()){
                showMessage(PERMISSION_ERROR);
            }else{
                dealMusicList(songsWithPermissions);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * Same request and filtering as searchSong, with the singer text used as the search key, so
     * the results are whatever the song search returns for that text.
     */
    private void searchArtist(String key) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException,
            IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse response = mGson.fromJson(result, ApiResponse.class);
        if (response.getState() == 0) {
            JsonElement dataElement = response.getData();
            JsonElement songsElement = dataElement.getAsJsonObject().get("songs");

            //获取歌曲列表
            List<BaseSong> songs = mGson.fromJson(songsElement, new TypeToken<List<BaseSong>>() {
            }.getType());
            List<BaseSong> songsWithPermissions = new ArrayList<>();
            //去除无版权的歌曲数据
            for (int poz = 0; poz < songs.size();poz ++){
                BaseSong tmpBaseSong = songs.get(poz);
                if (hasPermission(tmpBaseSong)){
                    songsWithPermissions.add(tmpBaseSong);
                }
            }
            if (songsWithPermissions.isEmpty()){
                showMessage(PERMISSION_ERROR);
            }else{
                dealMusicList(songsWithPermissions);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * Makes two requests: search.collects finds playlists for the keyword, then collect.songs
     * fetches the first page, up to 50 songs, of one randomly chosen playlist.
     */
    private void searchCollects(String key) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        JsonElement otherElement;
        params.put("key", key);
        String result = XiamiSDK.xiamiSDKRequest("search.collects", params);
        ApiResponse response = mGson.fromJson(result, ApiResponse.class);
        if (response.getState() == 0) {
            JsonElement dataElement = response.getData();
            JsonElement collectsElement = dataElement.getAsJsonObject().get("collects");
            //获取歌单列表，从前几个中随机选一个
            JsonArray collectsArray = collectsElement.getAsJsonArray();
            // Chooses one playlist at random from the first LIMIT results, or from all of them
            // when there are fewer. An empty array ends the search with the no-song message.
            if (collectsArray.size() == 0) {
                showMessage(NO_SONG_ERROR);
                return;
            }
            // Example: 8 playlists give a random index from 0 to 4, and 3 playlists give one from
            // 0 to 2.
            if (collectsArray.size() > LIMIT){
                otherElement = collectsArray.get(mRandom.nextInt(LIMIT));
            }else{
                otherElement = collectsArray.get(mRandom.nextInt(collectsArray.size()));
            }

            // The same map is reused for the second request, so it is cleared first to drop the
            // search key.
            params.clear();
            // list_id is read as an int from the chosen playlist object.
            params.put("list_id", otherElement.getAsJsonObject().get("list_id").getAsInt());
            params.put("page", 1);
            params.put("limit", 50);

            result = XiamiSDK.xiamiSDKRequest("collect.songs", params);
            response = mGson.fromJson(result, ApiResponse.class);
            if (response.getState() == 0) {
                dataElement = response.getData();
                List<BaseSong> songs = mGson.fromJson(dataElement.getAsJsonObject().get("songs"), new TypeToken<List<BaseSong>>() {
                }.getType());
                List<BaseSong> songsWithPermissions = new ArrayList<>();
                //去除无版权的歌曲数据
                for (int poz = 0; poz < songs.size();poz ++){
                    BaseSong tmpBaseSong = songs.get(poz);
                    if (hasPermission(tmpBaseSong)){
                        songsWithPermissions.add(tmpBaseSong);
                    }
                }
                if (songsWithPermissions.isEmpty()){
                    showMessage(PERMISSION_ERROR);
                }else{
                    dealMusicList(songsWithPermissions);
                }
            } else {
                showMessage(NO_SONG_ERROR);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * Sends rank.list with no parameters, picks a random list and then a random entry of its items
     * array, and shows that entry's songs after permission filtering.
     */
    private void searchRandomSong() throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        String result = XiamiSDK.xiamiSDKRequest("rank.list", params);
        ApiResponse response = mGson.fromJson(result, ApiResponse.class);
        if (response.getState() == 0) {
            JsonArray dataArray = response.getData().getAsJsonArray();
            dataArray = dataArray.get(mRandom.nextInt(dataArray.size())).getAsJsonObject().get("items").getAsJsonArray();
            JsonObject songElement = dataArray.get(mRandom.nextInt(dataArray.size())).getAsJsonObject();

            List<BaseSong> songs = mGson.fromJson(songElement.get("songs"), new TypeToken<List<BaseSong>>() {
            }.getType());
            List<BaseSong> songsWithPermissions = new ArrayList<>();
            //去除无版权的歌曲数据
            for (int poz = 0; poz < songs.size();poz ++){
                BaseSong tmpBaseSong = songs.get(poz);
                if (hasPermission(tmpBaseSong)){
                    songsWithPermissions.add(tmpBaseSong);
                }
            }
            if (songsWithPermissions.isEmpty()){
                showMessage(PERMISSION_ERROR);
            }else{
                dealMusicList(songsWithPermissions);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     *
     * @param baseSong 歌曲对象
     * @return 有版权并已显示时为true
     */
    private boolean dealMusic(BaseSong baseSong) {
        boolean canDisplayMusic = false;
        if (hasPermission(baseSong)){
            canDisplayMusic = true;
            int song_id = baseSong.getSong_id();
            // One song.detail request per song; a null result is still stored as the card's listen
            // file.
            String listen_file = getSongsById(song_id);
            OnlineSong onlineSong = new OnlineSong(baseSong, listen_file);
            // The reply text is posted before the card, so it appears above the card in the chat.
            dealAnswer(onlineSong.getSong_name(), onlineSong.getSingers());
            // 显示歌曲卡片
            xiaoYingShowMusic(onlineSong);
        }
        return canDisplayMusic;
    }

    /**
     * One song is shown as a music card through dealMusic; several become one selectable card
     * holding at most LIMIT songs, each with its own song.detail request. Example: 7 songs give a
     * card with the first 5. An empty list shows nothing.
     */
    private void dealMusicList(List<BaseSong> songsArray) {
        if (songsArray.size() > 0) {
            if (songsArray.size() == 1) {
                dealMusic(songsArray.get(0));
            }
            else {
                List<OnlineSong> onlineSongs = new ArrayList<>();
                for (int poz = 0; poz < songsArray.size() && poz < LIMIT; poz++) {
                    OnlineSong onlineSong= convertBaseToOnline(songsArray.get(poz));
                    onlineSong.setSource(OnlineSong.XIAMI);
                    onlineSongs.add(onlineSong);
                }

                // The intro reply is posted before the list card, so it sits above the card.
                showMessage(mActivity.getResources().getString(R.string.text_anwser));
                Result<List<OnlineSong>> listResult = new Result<>();
                listResult.setData(onlineSongs);
                listResult.setCmd(OpenApiUtils.Command.MUSICE.toString());
                listResult.setType(OpenApiUtils.TYPE.TEXT.toString());
                // The Result is serialised with its full generic type, and the resulting JSON is
                // the card's message body.
                String cardMsg = mGson.toJson(listResult,new TypeToken<Result<List<OnlineSong>>>(){}.getType());
                final ChatMessage cm = ChatMessage.createItemSelectMsg(AppApplication.getInstance().getUserId_2(), UUID.randomUUID()
                        .toString(), cardMsg);
                // Adding, refreshing, scrolling to the last row and saving run together on the UI
                // thread, because the adapter and list view must only be touched there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getChatAdapter().add(cm);
                        mActivity.getChatAdapter().notifyDataSetChanged();
                        mActivity.getListView().setSelection(mActivity.getChatAdapter().getCount() - 1);
                        mActivity.saveMsg(cm);
                    }
                });
            }
        }
    }

    /**
     * Makes one song.detail request; the OnlineSong gets a null listen file when that request
     * fails or returns a non-zero state.
     */
    private OnlineSong convertBaseToOnline(BaseSong baseSong){
        int song_id = baseSong.getSong_id();
        String listen_file = getSongsById(song_id);
        return new OnlineSong(baseSong, listen_file);
    }

    /**
     * When both a song and a singer were asked for and the chosen song's singers differ from
     * mArtist, a substitute reply naming both singers is shown. Otherwise the answer text has its
     * SONG, song and ARTIST placeholders replaced. Example: "play SONG by ARTIST" with song S and
     * singer T gives "play S by T". With no answer text, nothing is shown.
     */
    private void dealAnswer(String song, String artist){
        String result;
        if (!TextUtils.isEmpty(mArtist) && !TextUtils.isEmpty(mSong)
                && !(mArtist.equals(artist))){
            result = "没有找到" + mArtist + "的" + song + "耶，为你找到了" + artist + "的，现在就听听吧。";
            showMessage(result);
        }else if (!TextUtils.isEmpty(result = isDataContained(MusicFunctionList.KEY_ANSWER))){
            result = result.replace(MusicFunctionList.KEYWORD_SONG, song);
            result = result.replace(MusicFunctionList.KEYWORD_SONG.toLowerCase(), song);
            result = result.replace(MusicFunctionList.KEYWORD_ARTIST, artist);
            showMessage(result);
        }
    }

    private void xiaoYingShowMusic(OnlineSong onlineSong) {
        if (null != onlineSong) {
            // The card text joins singers, song name, album logo and formatted length with a
            // double-comma separator; the listen file is passed as a separate argument.
            String str = onlineSong.getSingers() + ",," + onlineSong.getSong_name()
                    + ",," + onlineSong.getAlbum_logo() + ",," + formatSongTime(onlineSong.getLength());
            final ChatMessage newMsg = ChatMessage.createXiamiMusicMsg(AppApplication.getInstance()
                    .getUserId_2(), UUID.randomUUID().toString(), str, onlineSong.getListen_file());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getChatAdapter().add(newMsg);
                    mActivity.getChatAdapter().notifyDataSetChanged();
                    mActivity.getListView().setSelection(mActivity.getChatAdapter().getCount() - 1);
                    mActivity.saveMsg(newMsg);
                }
            });
        }
    }

    /**
     * 播放对象ChatMessage的歌曲
     *
     * @param chatMessage
     */
    public void xiaoYingPlayMusic(ChatMessage chatMessage) {
        mAudioPlayer.play(chatMessage);
    }

    /**
     * 播放对象CardMessage的歌曲
     * @param message
     * @param subIdx
     */
    public void xiaoYingPlayMusic(ChatMessage message, int subIdx){
        mAudioPlayer.play(message, subIdx);
    }

    /**
     * 查询歌曲详情，返回试听文件地址，失败时为null
     *
     * @param song_id
     */
    private String getSongsById(int song_id) {
        // A thrown SDK failure shows the network message once for this song and yields null; a
        // non-zero state also yields null but shows no message.
        HashMap<String, Object> params = new HashMap<>();
        params.put("song_id", song_id);
        String listen_file = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest("song.detail", params);

            ApiResponse response = mGson.fromJson(result, ApiResponse.class);
            if (response.getState() == 0) {
                OnlineSong onlineSong = mGson.fromJson(response.getData(), OnlineSong.class);
                listen_file = onlineSong.getListen_file();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            showMessage(NETWORK_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            showMessage(NETWORK_ERROR);
        } catch (AuthExpiredException e) {
            e.printStackTrace();
            showMessage(NETWORK_ERROR);
        } catch (ResponseErrorException e) {
            e.printStackTrace();
            showMessage(NETWORK_ERROR);
        }finally {
            return listen_file;
        }
    }

    /**
     * 判断该版权是否可以试听
     * @param onlineSong 歌曲
     * @return 是否可以试听
     */
    private boolean hasPermission(BaseSong onlineSong) {
        // A song counts as playable when the first operation of its first purview role has
        // upgrade_role 0. Index 0 of both lists is read without checks, so each list is expected
        // to be non-empty.
        return onlineSong.getPurview_roles().get(0).getOperation_list().get(0).getUpgrade_role() == 0;
    }

    /**
     * Posts to the UI thread so the search thread can call it; processResponse receives the text
     * with the fixed arguments 0 and "neutral".
     */
    private void showMessage(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.processResponse(message, 0, "neutral");
            }
        });
    }

    private void showToast(final String message){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Delegates to StringUtils.formatAudioTime; xiaoYingShowMusic uses it for the length shown on
     * the music card.
     */
    public String formatSongTime(int time) {
        return StringUtils.formatAudioTime(time);
    }
}
