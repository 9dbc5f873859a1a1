package com.ximalaya.ting.android.opensdk.player.service;

/** Stand-in for the Ximalaya SDK's play-list control (not served by any registry): its play mode. */
public class XmPlayListControl {
    /** The app sets single mode only: the player stops after the track it was given. */
    public enum PlayMode {
        PLAY_MODEL_SINGLE
    }
}
