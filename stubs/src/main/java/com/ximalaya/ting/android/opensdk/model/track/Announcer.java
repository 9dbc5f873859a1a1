package com.ximalaya.ting.android.opensdk.model.track;

/** Stand-in for the Ximalaya SDK's track announcer (not served by any registry): the name the app shows. */
public class Announcer {
    private String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
