package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's share request (not served by any registry): the members the app uses.
 */
public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        @Override
        public String toString() {
            // Every scene but session, favourites (2) too, prints as timeline.
            return "scene=" + (scene == WXSceneSession ? "session" : "timeline") + " transaction=" + transaction
                    + " " + message;
        }
    }
}
