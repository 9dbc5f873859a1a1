/*
 * Turns a parsed voice or chat request into a Xiami music reply for the main page.
 * initMusicFunction parses the JSON. A worker thread then picks one Xiami SDK search by which keys
 * are present, filters the results to playable songs, fetches a listen file and posts a reply plus
 * a music card to the activity. All UI work goes back through runOnUiThread. mDataObject, mSong
 * and mArtist are written during dispatch and read again later by dealAnswer, so initMusicFunction
 * must run before any search. xiaoYingPlayMusic later plays a stored card through the shared
 * AudioPlayer.
 */
package com.telvevel.xiaoying.Functions.music;

import android.text.TextUtils;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.audio_book.AudioPlayer;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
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

/**
 * Musicの処理クラス
 */
public class MusicFunction {
    /**
     * Host activity, used for UI-thread posting, the chat adapter, the list view, reply processing
     * and saving messages.
     */
    private MainPageActivity mActivity;
    /**
     * Parsed request, set by initMusicFunction and read from the worker thread through
     * isDataContained.
     */
    private JSONObject mDataObject;
    /**
     * Song and artist requested by the user, as assigned in dealMusicInputData; dealAnswer
     * compares mArtist with the singer actually found to choose its reply.
     */
    private String mSong;
    private String mArtist;
    /**
     * Collect keyword from the request; the value "random" switches to a rank-based pick instead
     * of a collect search.
     */
    private String mCollect;
    private Gson mGson;
    /**
     * Shared source for every random pick among collects, rank groups, rank items and playable
     * songs.
     */
    private Random mRandom;
    /**
     * Player obtained with the application context rather than the activity.
     */
    private AudioPlayer mAudioPlayer;

    private static final String NETWORK_ERROR = "网络太慢了，待会儿再试试。";
    private static final String KEY_SONG = "song";
    private static final String KEY_ARTIST = "singer";
    private static final String KEY_ANSWER = "answer";
    private static final String KEY_COLLECTS = "collect_keyword";
    private static final String KEYWORD_SONG = "SONG";
    private static final String KEYWORD_ARTIST = "ARTIST";
    private static final String KEYWORD_RANDOM = "random"; // KEYワード「random」は、ランダム検索だけ発動する
    private static final String NO_SONG_ERROR = "没有找到歌曲，要不换首其他的吧^_^";
    private static final String PERMISSION_ERROR = "该歌曲暂时没有版权哦~";
    private static final String TOAST_NO_LISTEN_FILE = "对不起, 暂时找不到这首歌的试听文件";

    /**
     * 呼び出すたびに新しいインスタンスを作成する
     * @param activity
     * @return
     */
    public static MusicFunction getInstance(MainPageActivity activity){
        // Each call runs the constructor again, so XiamiSDK.init and the player callback
        // registration repeat on every call.
        return new MusicFunction(activity);
    }

    private MusicFunction(MainPageActivity activity){
        mActivity = activity;
        // The SDK is initialised here, before this instance issues any xiamiSDKRequest.
        XiamiSDK.init(mActivity.getApplicationContext(),
                "YOUR_XIAMI_APP_KEY",
                "YOUR_XIAMI_APP_SECRET");
        mGson = new Gson();
        mRandom = new Random();
        mAudioPlayer = AudioPlayer.getInstance(mActivity.getApplicationContext());
        // Player status changes refresh the chat list, and player text is routed through
        // showMessage so it reaches the UI thread.
        mAudioPlayer.setCallback(new AudioPlayer.AudioPlayerCallback() {
            @Override
            public void updateViewStatus() {
                mActivity.getChatAdapter().notifyDataSetChanged();
            }

            @Override
            public void displayMessageProducedByAudioPlayer(String message) {
                showMessage(message);
            }
        });
    }

    /**
     * 初期化
     * @param data
     */
    public void initMusicFunction(String data){
        // A malformed request only prints the stack trace; no search starts and no reply is shown.
        try {
            mDataObject = new JSONObject(data);
            dealMusicInputData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初期化後、Musicを処理する
     */
    private void dealMusicInputData(){
        // SDK requests are blocking network calls, so the whole dispatch runs on a new thread and
        // only UI updates are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Priority is song plus artist, then song, then artist, then collect keyword,
                    // then a plain answer. Example: {"song":"A","singer":"B"} goes to
                    // searchSongWithArtist. With only "singer", the empty song short-circuits the
                    // first test, and mArtist is then assigned on the third branch.
                    mSong = isDataContained(KEY_SONG);
                    if (!TextUtils.isEmpty(mSong) &&
                            !TextUtils.isEmpty(mArtist = isDataContained(KEY_ARTIST))) { // SONG + ARTIST が含まれる
                        searchSongWithArtist(mSong, mArtist);
                    }
                    else if (!TextUtils.isEmpty(mSong = isDataContained(KEY_SONG))) { // SONG が含まれる
                        searchSong(mSong);
                    }
                    else if (!TextUtils.isEmpty(mArtist = isDataContained(KEY_ARTIST))) { // ARTIST が含まれる
                        searchArtist(mArtist);
                    }
                    else if (!TextUtils.isEmpty(mCollect = isDataContained(KEY_COLLECTS))){ // COLLECT KEYWORD が含まれる
                        if (mCollect.equals(KEYWORD_RANDOM)) { // Rankの中からランダム検索を行う
                            searchRandomSong();
                        }
                        else {
                            searchCollects(mCollect);
                        }
                    }
                    else {
                        // KEY_ANSWERが含まれている場合
                        String answer = isDataContained(KEY_ANSWER);
                        if (!TextUtils.isEmpty(answer)) {
                            showMessage(answer); // 返事を返す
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
     * Dataに「key」があるかチェックし、その値を返す
     * @param key
     * @return
     */
    private String isDataContained(String key){
        // Returns "" when the key is absent or unreadable, so callers test presence with
        // TextUtils.isEmpty. A JSONException here also posts the network error reply.
        String result = "";
        try {
            if (mDataObject.has(key)) {
                result = mDataObject.getString(key);
                if (!TextUtils.isEmpty(result)) {
                }
            }
        } catch (JSONException e) {
            showMessage(NETWORK_ERROR);
        }

        return result;
    }

    /**
     * ARTIST + SONG で検索を行う
     * @param song
     * @param artist
     */
    private void searchSongWithArtist(String song, String artist) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        // Only the song name is sent; the artist is matched locally against the returned list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", song);
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
        if (resp.getState() == 0) {
            JsonElement element = resp.getData();
            // The response data is an object whose "songs" array is deserialised into BaseSong
            // entries.
            List<BaseSong> songs = mGson.fromJson(element.getAsJsonObject().get("songs"), new TypeToken<List<BaseSong>>() {
            }.getType());
            // songsの中に合う歌手を探す
            boolean finded = false;
            if (songs.isEmpty()) {
                showMessage(NO_SONG_ERROR);
                return;
            }
            // Defaults to the first result, which is replaced only by an exact getSingers match.
            BaseSong onlineSong = songs.get(0);
            int i;
            for (i = 0; i < songs.size(); i++) {
                BaseSong song1 = songs.get(i);
                if (song1.getSingers().equals(artist)) {
                    onlineSong = song1;
                    finded = true;
                    break;
                }
            }

            // When the artist matched, only that one song is tried; if it is not playable, the
            // permission reply is shown.
            if (finded) {
                if (!dealMusic(onlineSong)) {
                    showMessage(PERMISSION_ERROR);
                }
            }
            else {
                // 合う歌手がいなかった場合
                // 何かの歌手の歌曲を選択する
                i = 0;
                // Without a match, results are tried in order until one plays. Example: with three
                // results where only the third is playable, i stops at 2 and no error is shown.
                // dealAnswer then gives the different-singer reply, because mArtist differs from
                // that singer.
                while (i < songs.size() && !dealMusic(songs.get(i))) {
                    i++;
                }
                if (i >= songs.size()) {
                    showMessage(PERMISSION_ERROR);
                }
            }

        }
        else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * SONG のみで検索を行う
     * @param song
     */
    private void searchSong(String song) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", song);
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
        if (resp.getState() == 0) {
            JsonElement element = resp.getData();
            List<BaseSong> songs = mGson.fromJson(element.getAsJsonObject().get("songs"), new TypeToken<List<BaseSong>>() {
            }.getType());
            int i = 0;
            // Tries results in order and stops at the first playable one. An empty list leaves i
            // at 0, which equals size, so the permission reply is shown rather than the no-song
            // reply.
            while (i < songs.size() && !dealMusic(songs.get(i))) {
                i++;
            }
            if (i >= songs.size()) {
                showMessage(PERMISSION_ERROR);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * ARTIST のみで検索を行う
     * @param artist
     */
    private void searchArtist(String artist) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", artist);
        // The artist name is the search key; every permitted result is collected and one is chosen
        // uniformly.
        String result = XiamiSDK.xiamiSDKRequest("search.songs", params);
        ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
        if (resp.getState() == 0) {
            JsonElement element = resp.getData();
            List<BaseSong> songs = mGson.fromJson(element.getAsJsonObject().get("songs"), new TypeToken<List<BaseSong>>() {
            }.getType());
            List<BaseSong> songsPermission = new ArrayList<>();
            // 権限を深いている音楽を集める
            for (int i = 0; i < songs.size(); i++) {
                BaseSong song = songs.get(i);
                if (hasPermission(song)) {
                    songsPermission.add(song);
                }
            }
            // ランダムにchoose
            if (songsPermission.isEmpty()) {
                showMessage(PERMISSION_ERROR);
            }
            else {
                // Example: with four permitted songs, nextInt(4) gives an index from 0 to 3.
                BaseSong rndSong = songsPermission.get(mRandom.nextInt(songsPermission.size()));
                dealMusic(rndSong);
            }
        } else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * COLLECT KEYWORD で検索を行う
     * @param key
     */
    private void searchCollects(String key) throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        // Uses two requests: search.collects finds song lists, then collect.songs fetches page 1,
        // at most 50 songs, of one randomly chosen list.
        HashMap<String, Object> params = new HashMap<>();

        params.put("key", key);
        String result = XiamiSDK.xiamiSDKRequest("search.collects", params);
        ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
        if (resp.getState() == 0) {
            JsonElement element = resp.getData();
            JsonArray collects = element.getAsJsonObject().get("collects").getAsJsonArray();
            // Collect搜索結果から、一つランダムにchooseする
            if (collects.size() == 0) {
                showMessage(NO_SONG_ERROR);
                return;
            }
            JsonElement rndElement;
            // Example: with eight collects, nextInt(5) picks index 0–4; with three, nextInt(3)
            // picks 0–2.
            if (collects.size() > 5) {
                rndElement = collects.get(mRandom.nextInt(5)); // 前５つだけ選ぶ
            }
            else {
                // This branch runs for one to five collects.
                rndElement = collects.get(mRandom.nextInt(collects.size()));
            }

            // The map is cleared so the search "key" is not sent with collect.songs.
            params.clear();
            // The chosen collect's list_id is read as an int and sent as the list to fetch.
            params.put("list_id",rndElement.getAsJsonObject().get("list_id").getAsInt());
            params.put("page", 1);
            params.put("limit", 50);
            result = XiamiSDK.xiamiSDKRequest("collect.songs", params);
            resp = mGson.fromJson(result, ApiResponse.class);
            if (resp.getState() == 0) {
                element = resp.getData();
                List<BaseSong> songs = mGson.fromJson(element.getAsJsonObject().get("songs"), new TypeToken<List<BaseSong>>() {
                }.getType());
                // 権限を深いている音楽を集める
                List<BaseSong> songsPermission = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    BaseSong song = songs.get(i);
                    if (hasPermission(song)) {
                        songsPermission.add(song);
                    }
                }
                // ランダムにchoose
                if (songsPermission.isEmpty()) {
                    showMessage(PERMISSION_ERROR);
                }
                else {
                    BaseSong rndSong = songsPermission.get(mRandom.nextInt(songsPermission.size()));
                    dealMusic(rndSong);
                }
            }
            else {
                showMessage(NO_SONG_ERROR);
            }
        }
        else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * Rankの中で一つ曲を選んでランダムに再生する
     */
    private void searchRandomSong() throws AuthExpiredException, NoSuchAlgorithmException, ResponseErrorException, IOException {
        HashMap<String, Object> params = new HashMap<>();
        // rank.list takes no parameters. Its data is an array of rank groups, each holding
        // "items", and each item holds "songs".
        String result = XiamiSDK.xiamiSDKRequest("rank.list", params);
        ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
        if (resp.getState() == 0) {
            JsonArray element = resp.getData().getAsJsonArray();
            // Picks a random group, then a random item within it, then a random permitted song
            // from that item.
            JsonArray items = element.get(mRandom.nextInt(element.size())).getAsJsonObject().get("items").getAsJsonArray();
            JsonObject item = items.get(mRandom.nextInt(items.size())).getAsJsonObject();
            List<BaseSong> songs = mGson.fromJson(item.get("songs"), new TypeToken<List<BaseSong>>() {
            }.getType());
            // 権限を深いている音楽を集める
            List<BaseSong> songsPermission = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                BaseSong song = songs.get(i);
                if (hasPermission(song)) {
                    songsPermission.add(song);
                }
            }
            // ランダムにchoose
            if (songsPermission.isEmpty()) {
                showMessage(PERMISSION_ERROR);
            }
            else {
                BaseSong rndSong = songsPermission.get(mRandom.nextInt(songsPermission.size()));
                dealMusic(rndSong);
            }
        }
        else {
            showMessage(NO_SONG_ERROR);
        }
    }

    /**
     * 権限がある場合、BaseSongを取得して表示する
     * @param song
     * @return 処理できた場合true
     */
    private boolean dealMusic(BaseSong song){
        // Returns false without posting anything when the song is not playable, so each caller
        // decides which error to show. The listen file may be null if the detail request fails.
        boolean result = false;
        if (hasPermission(song)){ // 权限满足（收费音乐不能试听）
            int id = song.getSong_id();
            String listenFile = getSongsById(id);
            OnlineSong onlineSong = new OnlineSong(song, listenFile);
            // Both the reply and the music card are posted to the UI thread in this order, so the
            // reply appears first.
            dealAnswer(onlineSong.getSong_name(), onlineSong.getSingers());
            xiaoYingShowMusic(onlineSong);
            result = true;
        }

        return result;
    }

    /**
     * 歌名・歌手名を加えた返事を、処理する
     * @param song
     * @param singer
     */
    private void dealAnswer(String song, String singer){
        String result;
        // The "not found, found this instead" text is used only when both song and artist were
        // requested and the singer found differs. Otherwise the request's answer template is used;
        // a missing template posts nothing.
        if (!TextUtils.isEmpty(mArtist) && !TextUtils.isEmpty(mSong) && !mArtist.equals(singer)) {
            // ARTIST以外の歌手の歌も取り出した場合
            result = "没有找到"+mArtist+"的"+song+"耶，为你找到了"+singer+"的，现在就听听吧。";
            showMessage(result);
        }
        else {
            result = isDataContained(KEY_ANSWER);
            if (!TextUtils.isEmpty(result)) {
                // Example: template "play SONG by ARTIST" with song "X" and singer "Y" becomes
                // "play X by Y". The lowercase pass also replaces any "song" substring.
                result = result.replace(KEYWORD_SONG, song);
                result = result.replace(KEYWORD_SONG.toLowerCase(), song);
                result = result.replace(KEYWORD_ARTIST, singer);
                showMessage(result); // ChatAdapter上に返事を提示する
            }
        }
    }

    /**
     * 「小英播放音乐」を処理する
     * @param onlineSong
     */
    private void xiaoYingShowMusic(OnlineSong onlineSong){
        if (onlineSong != null){
            // Singer, name, album logo and formatted length are packed into one string separated
            // by ",,"; the listen file is passed separately to the message.
            String message = onlineSong.getSingers() + ",," +
                    onlineSong.getSong_name() + ",," +
                    onlineSong.getAlbum_logo() + ",," +
                    formatSongTime(onlineSong.getLength());
            final ChatMessage newMsg = ChatMessage.createXiamiMusicMsg(
                    AppApplication.getInstance().getUserId_2(),
                    UUID.randomUUID().toString(),
                    message,
                    onlineSong.getListen_file());
            // Adds the card, refreshes the list, scrolls to the last row and saves the message,
            // all on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 聊天内容
                    mActivity.getChatAdapter().add(newMsg);
                    mActivity.getChatAdapter().notifyDataSetChanged();
                    // 底部
                    mActivity.getListView().setSelection(mActivity.getChatAdapter().getCount() - 1);
                    // 保存到本地
                    mActivity.saveMsg(newMsg);
                }
            });
        }
    }

    /**
     * 播放音乐・故事
     *
     * @param chatMessage
     */
    public void xiaoYingPlayMusic(ChatMessage chatMessage){
        // Plays a card created earlier by xiaoYingShowMusic; status updates return through the
        // callback set in the constructor.
        mAudioPlayer.play(chatMessage);
    }

    /*
        ****************************************
        *************LISTEN MEDIA FILE**********
        ****************************************
        */

    /**
     * 获取听的媒体文件
     *
     * @param song_id
     */
    private String getSongsById(int song_id) {
        // Requests song.detail and returns its listen file. The result is null when the state is
        // nonzero or a checked exception occurs; such an exception also posts the network reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("song_id", song_id);
        String targetListenFile = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest("song.detail", params);
            ApiResponse resp = mGson.fromJson(result, ApiResponse.class);
            if (resp.getState() == 0) {
                OnlineSong onlineSong = mGson.fromJson(resp.getData(), OnlineSong.class);
                targetListenFile = onlineSong.getListen_file();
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
            return targetListenFile;
        }
    }

    private boolean hasPermission(BaseSong song) {
        // A song counts as playable only when the first operation of its first purview role has
        // upgrade role 0.
        return song.getPurview_roles().get(0).getOperation_list().get(0).getUpgrade_role() == 0;
    }

    private void showMessage(final String message){
        // Replies go through the activity's processResponse on the UI thread, with the fixed
        // arguments 0 and "neutral".
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.processResponse(message, 0, "neutral");
            }
        });
    }

    private void showToast(final String message){
        // Shows a long toast on the UI thread, so it can be called from the worker thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private String formatSongTime(int mseconds) {
        // The length comes from OnlineSong.getLength and is formatted by
        // StringUtils.formatAudioTime for the card text.
        return StringUtils.formatAudioTime(mseconds);
    }
}
