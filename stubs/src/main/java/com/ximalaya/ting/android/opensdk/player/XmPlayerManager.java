package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Ximalaya SDK's player (not served by any registry): the members the app calls. It plays
 * each track's play address with Android's MediaPlayer in this process and tells its listeners. Status
 * numbers (getPlayerStatus): 0 idle, 1 preparing, 3 playing, 4 stopped, 5 paused, 6 completed, 7 error,
 * 8 released; the app treats 7 and 8 as a player it cannot pause or stop.
 */
public class XmPlayerManager {
    private static final int IDLE = 0, PREPARING = 1, STARTED = 3, STOPPED = 4, PAUSED = 5, COMPLETED = 6,
            ERROR = 7, END = 8;

    private static XmPlayerManager instance;

    private final Context context;
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private MediaPlayer player;
    private Track current;
    private int status = IDLE;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE;

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getPlayerStatus() {
        return status;
    }

    /** Plays the list's track at index; in single mode it stops after that track. */
    public void playList(List<Track> tracks, int index) {
        playList.clear();
        playList.addAll(tracks);
        Track last = current;
        current = playList.get(index);
        for (IXmPlayerStatusListener l : listeners) {
            l.onSoundSwitch(last, current);
        }
        prepareCurrent();
    }

    /** Resumes a paused track, or plays the current one again. */
    public void play() {
        if (status == PAUSED) {
            player.start();
            status = STARTED;
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayStart();
            }
        } else if (current != null && status != STARTED && status != PREPARING) {
            prepareCurrent();
        }
    }

    public void pause() {
        if (status == STARTED) {
            player.pause();
            status = PAUSED;
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayPause();
            }
        }
    }

    public void stop() {
        if (status == STARTED || status == PAUSED || status == COMPLETED || status == PREPARING) {
            player.reset();
            status = STOPPED;
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayStop();
            }
        }
    }

    public void resetPlayList() {
        playList.clear();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        status = END;
        listeners.clear();
        synchronized (XmPlayerManager.class) {
            instance = null;
        }
    }

    /**
     * Only the prepared, buffering-percent, completion and error events of MediaPlayer are wired
     * here, so listeners never get onPlayProgress, onBufferingStart or onBufferingStop in this
     * stub, unlike the Ximalaya SDK, which reports play progress while a track plays.
     */
    private void prepareCurrent() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onSoundPrepared();
                    }
                    mp.start();
                    status = STARTED;
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onPlayStart();
                    }
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onBufferProgress(percent);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    status = COMPLETED;
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onSoundPlayComplete();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    fail("playback error " + what + "/" + extra);
                    return true;
                }
            });
        }
        try {
            player.reset();
            player.setDataSource(context, Uri.parse(current.getPlayUrl()));
            status = PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void fail(String message) {
        status = ERROR;
        XmPlayerException e = new XmPlayerException(message);
        for (IXmPlayerStatusListener l : listeners) {
            l.onError(e);
        }
    }
}
