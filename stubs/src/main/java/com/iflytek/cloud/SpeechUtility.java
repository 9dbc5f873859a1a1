package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek speech SDK's start-up (not served by any registry): the member the app calls.
 * The stand-in recognizer and synthesizer need no key; the parameters ("appid=...") are only logged.
 */
public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechUtility", "createUtility " + params);
        return new SpeechUtility();
    }
}
