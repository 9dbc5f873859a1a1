/*
 * Keeps one static MediaPlayer that every caller shares. playSound creates it on first use, or
 * resets it to reuse it, so a new clip cuts off the one playing. reset stops playback without
 * freeing; release frees the player and clears the field.
 */
package com.telvevel.xiaoying.Functions.main_page.RecordBtn;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one player for voice replies; the audio book and music players reset it before they start.
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // Reset returns the player to idle, the only state in which setDataSource is accepted.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare is synchronous and blocks until the file is ready. A failure anywhere here
            // is only logged, nothing plays, and the completion listener is never called.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes the next playSound build a new player instead of touching a
            // released one.
            mMediaPlayer = null;
        }
    }
}
