/*
 * Plays chat-message audio through one of two players: the Ximalaya SDK player for message type
 * 401 and Ximalaya-sourced songs, and an Android MediaPlayer for type 388 and Xiami-sourced songs.
 * One shared instance tracks which player is active and which ChatMessage is current. Switching to
 * the other kind stops the previous player first. Each play call first starts, pauses or resumes a
 * player based on the current message's playing flag. updateViewStatus then flips or reassigns
 * that flag and asks the callback to redraw, and pause, stop and the completion listeners reuse
 * that toggle to clear the flag.
 */
package com.telvevel.xiaoying.Functions.audio_book;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.RecordBtn.MediaManager;
import com.telvevel.xiaoying.Functions.music.OnlineSong;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvanix.sdk.utils.Encryptor;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    public static final int MEDIA_XIMALAYA = 1;
    public static final int MEDIA_SYSTEM = 2;

    private static final String THREAD_SYSTEM_PLAYER = "system_player";

    /**
     * Static, and replaced by every getInstance call. Both players are built from it, and
     * playMusic later reads it for the data source and error strings.
     */
    private static Context mContext;

    private static AudioPlayer ourInstance;
    /**
     * Receives user-facing error text and a request to refresh play/pause indicators; every call
     * site checks mCallback for null first.
     */
    public interface AudioPlayerCallback {
        void displayMessageProducedByAudioPlayer(final String message);
        void updateViewStatus();
    }
    private AudioPlayerCallback mCallback;
    private XmPlayerManager mXmPlayerManager;
    private MediaPlayer mSystemMediaPlayer;

    /**
     * Chooses which player pause and stop act on. play switches it, stopping the other player,
     * when a message needs the other kind.
     */
    private int mSelectedMedia = MEDIA_XIMALAYA;
    /**
     * The message whose isPlayingVoice flag mirrors playback. It is compared by uuid to tell a
     * repeat tap, which toggles, from a new message.
     */
    private ChatMessage mPlayingChatMessage;


    /**
     * The instance is created on the first call. Later calls only replace mContext, so the players
     * keep the context they were built with until release forces a rebuild.
     */
    public static AudioPlayer getInstance(Context context) {
        mContext = context;
        if (ourInstance == null) {
            ourInstance = new AudioPlayer();
        }

        return ourInstance;
    }

    /**
     * Both players exist as soon as the instance does; checkPlayerIsNull rebuilds them after
     * release.
     */
    private AudioPlayer() {
        xmPlayerSetup();
        systemPlayerSetup();
    }

    public void setCallback(AudioPlayerCallback callback) {
        mCallback = callback;
    }

    public void pause() {
        checkPlayerIsNull();
        if (mSelectedMedia == MEDIA_XIMALAYA) {
            // A null manager or SDK status 8 or 7 skips the pause and leaves the message flag
            // untouched.
            if (mXmPlayerManager == null ||
                    mXmPlayerManager.getPlayerStatus()
                            == 8 ||
                    mXmPlayerManager.getPlayerStatus()
                            == 7) {
                LogUtils.e(TAG, "pause: XmPlayerManager is error");
                return;
            }
            mXmPlayerManager.pause();
        } else if (mSelectedMedia == MEDIA_SYSTEM) {
            mSystemMediaPlayer.pause();
        }
        // Forcing true before the toggle in updateViewStatus leaves the flag false, so the view
        // shows paused whatever the flag was before.
        if (mPlayingChatMessage != null) {
            mPlayingChatMessage.setPlayingVoice(true);
            updateViewStatus(mPlayingChatMessage);
        }
    }

    public void stop() {
        checkPlayerIsNull();
        if (mSelectedMedia == MEDIA_XIMALAYA) {
            if (mXmPlayerManager == null ||
                    mXmPlayerManager.getPlayerStatus()
                            == 8 ||
                    mXmPlayerManager.getPlayerStatus()
                            == 7) {
                LogUtils.e(TAG, "stop: XmPlayerManager is error");
                return;
            }
            mXmPlayerManager.stop();
        } else if (mSelectedMedia == MEDIA_SYSTEM) {
            mSystemMediaPlayer.stop();
        }
        if (mPlayingChatMessage != null) {
            // updateViewStatus toggles the flag, so this leaves it not playing
            mPlayingChatMessage.setPlayingVoice(true);
            updateViewStatus(mPlayingChatMessage);
            if (mSelectedMedia == MEDIA_SYSTEM) {
                // a stopped system player must be prepared again, so the next tap starts a new stream
                mPlayingChatMessage = null;
            }
        }
    }

    /**
     * The helpers decide using the old playing flag, and only then is it toggled; reversing the
     * two would swap pause and resume. Types other than 401 and 388 play nothing but still toggle
     * the flag.
     */
    public void play(final ChatMessage chatMessage) {
        checkPlayerIsNull();
        MediaManager.reset();

        if (chatMessage.getMsgType()
                == 401) {
            if (mSelectedMedia != MEDIA_XIMALAYA) {
                //end the music player
                mSystemMediaPlayer.stop();

                mSelectedMedia = MEDIA_XIMALAYA;
            }
            playAudioBook(chatMessage);
        } else if (chatMessage.getMsgType()
                == 388) {
            if (mSelectedMedia != MEDIA_SYSTEM) {
                //end the audio player
                mXmPlayerManager.stop();
                mSelectedMedia = MEDIA_SYSTEM;
            }
            // -1 means no sub-track. The image-url field carries the stream URL that playMusic
            // passes through Encryptor.decryptUrl.
            playXiamiMusic(chatMessage, -1,
                    chatMessage.getImageUrl());
        }

        updateViewStatus(chatMessage);
    }

    /**
     * Plays one entry of a type-390 song-list message, whose msg holds JSON for
     * Result<List<OnlineSong>>. An out-of-range subIdx throws from songs.get. Other message types
     * do nothing, because the two-argument updateViewStatus ignores them too.
     */
    public void play(final ChatMessage chatMessage, final int subIdx) {
        checkPlayerIsNull();
        MediaManager.reset();

        if (chatMessage.getMsgType()
                == 390) {
            Result<List<OnlineSong>> result = AppApplication.gson().fromJson(
                    chatMessage.getMsg(),
                    new TypeToken<Result<List<OnlineSong>>>() {
                    }.getType());
            List<OnlineSong> songs = result.getData();
            OnlineSong song = songs.get(subIdx);

            if (song.getSource() == OnlineSong.XIAMI) {
                if (mSelectedMedia != MEDIA_SYSTEM) {
                    //end the audio player
                    mXmPlayerManager.stop();
                    mSelectedMedia = MEDIA_SYSTEM;
                }

                playXiamiMusic(chatMessage, subIdx,
                        song.getListen_file());
            } else if (song.getSource()
                    == OnlineSong.XIMALAYA) {
                if (mSelectedMedia != MEDIA_XIMALAYA) {
                    //end the music player
                    mSystemMediaPlayer.stop();
                    mSelectedMedia = MEDIA_XIMALAYA;
                }
                // Ximalaya entries play the Track parsed from the message's image-url field, not
                // data from the song itself.
                playAudioBook(chatMessage);
            }
        }

        updateViewStatus(chatMessage, subIdx);
    }

    /**
     * After release, the next pause, stop or play rebuilds both players through checkPlayerIsNull.
     */
    public void release() {
        if (mSystemMediaPlayer != null) {
            mSystemMediaPlayer.release();
            mSystemMediaPlayer = null;
        }

        if (mXmPlayerManager != null) {
            mXmPlayerManager.release();
            mXmPlayerManager = null;
        }
    }

    /**
     * A matching uuid means a repeat tap: pause if the flag says playing, otherwise resume. A new
     * message clears the playlist, stops, and plays a one-track list.
     */
    private void playAudioBook(final ChatMessage chatMessage) {
        if (mPlayingChatMessage != null
                && chatMessage.getUuid() == mPlayingChatMessage.getUuid()) {
            if (mPlayingChatMessage.isPlayingVoice()) {
                mXmPlayerManager.pause();
            } else {
                mXmPlayerManager.play();
            }
        }else {
            mXmPlayerManager.resetPlayList();
            mXmPlayerManager.stop();

            Track track = parseChatMessageToTrack(chatMessage);

            // Each new playback gets a random id taken from the low 64 bits of a UUID.
            track.setDataId(UUID.randomUUID()
                    .getLeastSignificantBits());
            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            mXmPlayerManager.playList(tracks, 0);
        }

    }

    /**
     * Pausing or resuming without reloading needs the same uuid and, for type 390, the tapped
     * subIdx equal to the message's stored sub index. For example, with stored index 2, tapping 2
     * toggles, while tapping 3 falls through to playMusic with the new URL. The inner checks
     * compare the stored indexes of both message objects and reload when they differ.
     */
    private void playXiamiMusic(final ChatMessage chatMessage,
                                final int subIdx,
                                final String voiceUrl) {
        if (mPlayingChatMessage != null
                && chatMessage.getUuid() == mPlayingChatMessage.getUuid()
                && (!(chatMessage.getMsgType()
                == 390)
                || subIdx == chatMessage.getSubPlayingIdx())) {
            if (mPlayingChatMessage.isPlayingVoice()) {
                if (mPlayingChatMessage.getMsgType()
                        == 390) {
                    if (chatMessage.getSubPlayingIdx()
                            == mPlayingChatMessage.getSubPlayingIdx()) {
                        mSystemMediaPlayer.pause();
                    } else {
                        playMusic(voiceUrl);
                    }
                } else {
                    mSystemMediaPlayer.pause();
                }
            } else {
                if (mPlayingChatMessage.getMsgType()
                        == 390) {
                    if (chatMessage.getSubPlayingIdx()
                            == mPlayingChatMessage.getSubPlayingIdx()) {
                        mSystemMediaPlayer.start();
                    } else {
                        playMusic(voiceUrl);
                    }
                } else {
                    mSystemMediaPlayer.start();
                }
            }
        } else {
            playMusic(voiceUrl);
        }
    }

    private void playMusic(String voiceUrl) {
        String targetListenFile;
        try {
            // Any decryption failure shows the error string and returns before reset, so the
            // current stream is left as it was.
            targetListenFile = Encryptor.decryptUrl(voiceUrl);
        } catch (Throwable e) {
            if (mCallback != null) {
                mCallback.displayMessageProducedByAudioPlayer(
                        mContext.getString(R.string.error_no_so_file));
            }
            return;
        }

        // reset runs on the caller's thread so the player is idle before setDataSource. prepare
        // blocks, so preparing and starting run on a new thread.
        mSystemMediaPlayer.reset();
        final String finalTargetListenFile = targetListenFile;
        // The thread uses this local reference, so release nulling the field does not change which
        // object it works on.
        final MediaPlayer player = mSystemMediaPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(mContext, Uri.parse(finalTargetListenFile));
                    player.prepare();
                    player.start();
                } catch (IllegalStateException e) {
                    LogUtils.e(TAG, "playMusic: player state changed while preparing");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.displayMessageProducedByAudioPlayer(
                                mContext.getString(R.string.error_no_so_file));
                    }
                }
            }
        }).start();
    }

    private Track parseChatMessageToTrack(ChatMessage chatMessage) {
        // The image-url field holds the Track serialized as JSON.
        String json = chatMessage.getImageUrl();
        Track track = new Gson().fromJson(json, Track.class);
        return track;
    }

    /**
     * A repeat message flips the flag. A new message clears the old one's flag, is marked playing
     * and becomes current. Either way the callback redraws.
     */
    private void updateViewStatus(final ChatMessage chatMessage) {
        if (mPlayingChatMessage != null
                && chatMessage.getUuid() == mPlayingChatMessage.getUuid()) {
            mPlayingChatMessage.setPlayingVoice(
                    !mPlayingChatMessage.isPlayingVoice());
        } else {
            if (mPlayingChatMessage != null) {
                mPlayingChatMessage.setPlayingVoice(false);
            }
            chatMessage.setPlayingVoice(true);
            mPlayingChatMessage = chatMessage;
        }
        if (mCallback != null) {
            mCallback.updateViewStatus();
        }
    }

    /**
     * Acts only for type 390. The same message with a new subIdx switches index and is marked
     * playing, and the same subIdx flips the flag. A new message resets the old one to not playing
     * with index -1 and becomes current at subIdx.
     */
    private void updateViewStatus(
            final ChatMessage chatMessage, final int subIdx) {
        if (chatMessage.getMsgType()
                == 390) {
            if (mPlayingChatMessage != null
                    && chatMessage.getUuid() == mPlayingChatMessage.getUuid()) {
                if (subIdx != mPlayingChatMessage.getSubPlayingIdx()) {
                    mPlayingChatMessage.setSubPlayingIdx(subIdx);
                    mPlayingChatMessage.setPlayingVoice(true);
                } else {
                    mPlayingChatMessage.setPlayingVoice(
                            !mPlayingChatMessage.isPlayingVoice());
                }
            } else {
                if (mPlayingChatMessage != null) {
                    mPlayingChatMessage.setPlayingVoice(false);
                    mPlayingChatMessage.setSubPlayingIdx(-1);
                }
                chatMessage.setPlayingVoice(true);
                chatMessage.setSubPlayingIdx(subIdx);
                mPlayingChatMessage = chatMessage;
            }
            if (mCallback != null) {
                mCallback.updateViewStatus();
            }
        }
    }

    /**
     * Lazily rebuilds whichever player release set to null; each public playback method calls it
     * first.
     */
    private void checkPlayerIsNull() {
        if (mXmPlayerManager == null) {
            xmPlayerSetup();
        }
        if (mSystemMediaPlayer == null) {
            systemPlayerSetup();
        }
    }

    private void xmPlayerSetup() {
        mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        // Single play mode. Of the listener callbacks below, only onSoundPlayComplete changes
        // state.
        mXmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);

        mXmPlayerManager.addPlayerStatusListener(new IXmPlayerStatusListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onSoundPlayComplete() {
                // The same force-then-toggle as pause, so the finished message ends with its flag
                // false.
                mPlayingChatMessage.setPlayingVoice(true);

                updateViewStatus(mPlayingChatMessage);
            }

            @Override
            public void onSoundPrepared() {

            }

            @Override
            public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingStop() {

            }

            @Override
            public void onBufferProgress(int i) {

            }

            @Override
            public void onPlayProgress(int i, int i1) {

            }

            @Override
            public boolean onError(XmPlayerException e) {

                return false;
            }
        });
    }

    private void systemPlayerSetup() {
        mSystemMediaPlayer = new MediaPlayer();
        mSystemMediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The system player's completion clears the current message's flag the
                        // same way.
                        mPlayingChatMessage.setPlayingVoice(true);
                        updateViewStatus(mPlayingChatMessage);
                    }
                });
    }
}
