package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech synthesizer (not served by any registry): the members the app calls. It
 * makes no sound: it reports the speaking of the text on the main thread, one character each 200 ms at
 * speed 50 (faster as {@link SpeechConstant#SPEED} rises), then completion. stopSpeaking ends it silently.
 */
public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Starts speaking the text; returns 0. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        // Only the speed is read; voice name, volume and the audio path are stored and ignored, so
        // no audio file is written, unlike the iFlytek synthesizer.
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(params.get(SpeechConstant.SPEED).trim())));
        } catch (RuntimeException e) {
            // no or bad speed: the default
        }
        final long step = 200L * 50 / speed;
        final int length = text.length();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
        });
        for (int i = 1; i <= length; i++) {
            final int pos = i;
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakProgress(pos * 100 / length, pos - 1, pos);
                }
            }, step * i);
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        }, step * (length + 1));
        return 0;
    }

    public void stopSpeaking() {
        main.removeCallbacksAndMessages(null);
    }
}
